/*
 * Runs EPUBCheck on the EPUB named by the href option and turns its error and fatal messages into
 * a d:validation-report document on the result port. Step.run resolves href against the step's
 * base URI and collects messages into a list through an anonymous MasterReport. It then writes one
 * d:error per collected entry with a TreeWriter. The report's valid attribute is true only when no
 * error or fatal message arrived.
 */
package org.fensavia.pipeline.epub.calabash.impl;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.adobe.epubcheck.api.EPUBLocation;
import com.adobe.epubcheck.api.EpubCheck;
import com.adobe.epubcheck.api.MasterReport;
import com.adobe.epubcheck.messages.Message;
import com.adobe.epubcheck.messages.Severity;
import com.adobe.epubcheck.util.FeatureEnum;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code pxi:epubcheck}: checks the EPUB file {@code href} with EPUBCheck; the result is a
 * {@code d:validation-report} with a {@code d:error} (file: the path in the EPUB, line, column) for each error.
 */
public class EpubCheckProvider implements XProcStepProvider {

	/**
	 * Namespace URI bound to the d prefix on the report and on each error element.
	 */
	static final String D = "http://www.fensavia.org/ns/pipeline/data";

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	static class Step extends SourceResultStep {

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		@Override
		public void run() throws SaxonApiException {
			super.run();
			// A relative href is resolved against the base URI of the step's node, so it names a
			// path relative to the pipeline document.
			URI epub = step.getNode().getBaseURI().resolve(getOption(new QName("href")).getString());
			// Each entry holds the path, line, column and message text, in that order; the loop
			// below reads indexes 0 to 3.
			List<String[]> errors = new ArrayList<>();
			MasterReport report = new MasterReport() {
				@Override
				public void message(Message m, EPUBLocation l, Object... args) {
					// Warnings and lower severities are dropped, so a book with only warnings
					// still reports valid="true".
					if (m.getSeverity() == Severity.ERROR || m.getSeverity() == Severity.FATAL)
						errors.add(new String[]{l.getPath(), String.valueOf(l.getLine()), String.valueOf(l.getColumn()),
						                        m.getID() + ": " + m.getMessage(args)});
				}
				@Override
				public void info(String path, FeatureEnum feature, String value) {}
				@Override
				public int generate() { return 0; }
				@Override
				public void initialize() {}
			};
			// doValidate calls message synchronously, so the list is complete before the tree is
			// started; the valid attribute depends on that.
			new EpubCheck(new File(epub), report).doValidate();
			TreeWriter tree = new TreeWriter(runtime);
			tree.startDocument(epub);
			tree.addStartElement(new QName("d", D, "validation-report"));
			tree.addAttribute(new QName("valid"), String.valueOf(errors.isEmpty()));
			tree.startContent();
			for (String[] e : errors) {
				tree.addStartElement(new QName("d", D, "error"));
				// A message with no path concerns the container itself, so it is attributed to the
				// EPUB's own URI.
				tree.addAttribute(new QName("file"), e[0] == null || e[0].isEmpty() ? epub.toString() : e[0]);
				// An unknown position comes as a negative number, such as -1, whose string starts
				// with "-"; then the attribute is left out.
				if (!e[1].startsWith("-"))
					tree.addAttribute(new QName("line"), e[1]);
				if (!e[2].startsWith("-"))
					tree.addAttribute(new QName("column"), e[2]);
				tree.startContent();
				tree.addText(e[3]);
				tree.addEndElement();
			}
			tree.addEndElement();
			tree.endDocument();
			result.write(tree.getResult());
		}
	}
}
