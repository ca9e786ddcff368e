/*
 * Runs the external accessibility checker on an EPUB as an XProc step and turns the failed checks
 * in its JSON report into a validation report document. The provider makes one Step per step
 * instance. Step.run resolves the href option, runs the command into a fresh temporary directory
 * and waits for it. It then queries report.json with XPath 3.1, deletes the directory and writes
 * the result. The command is read again on every run, so a changed system property is picked up by
 * the next run.
 */
package org.fensavia.pipeline.epub.ace.impl;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmValue;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code pxi:ace}: runs the accessibility checker ({@code CLI -f -s -o OUTDIR EPUB}, CLI the setting
 * ace.cli, a Java system property, or the environment variable ACE_CLI, else "ace") and reads the
 * failed checks of the {@code report.json} it writes (assertions per document, each with its
 * earl:test and earl:result) into a {@code d:validation-report}.
 */
public class AceProvider implements XProcStepProvider {

	private static final Logger logger = LoggerFactory.getLogger(AceProvider.class);
	private static final String D = "http://www.fensavia.org/ns/pipeline/data";
	/**
	 * XPath 3.1 query that yields two strings per failed assertion, in document order: the URL of
	 * the tested document, then "title: description". A report with one document holding two
	 * failed assertions gives four items, and run() relies on this pairing. string() and || turn
	 * missing keys into empty strings, so a pair never loses a member.
	 */
	private static final String FAILS =
		"for $doc in parse-json(unparsed-text($report))?assertions?*,"
		+ " $a in $doc?assertions?*[?('earl:result')?('earl:outcome') = 'fail']"
		+ " return (string($doc?('earl:testSubject')?url),"
		+ " $a?('earl:test')?('dct:title') || ': ' || $a?('earl:result')?('dct:description'))";

	/**
	 * Only logs the command as it stands now; run() reads it again itself.
	 */
	void init() {
		logger.debug("Accessibility checker: " + cli());
	}

	/** The command of the checker, read on each run. */
	static String cli() {
		// The ace.cli system property wins over ACE_CLI, which wins over the bare "ace". The
		// default argument is computed even when the property is set.
		return System.getProperty("ace.cli", System.getenv().getOrDefault("ACE_CLI", "ace"));
	}

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	class Step extends SourceResultStep {

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		@Override
		public void run() throws SaxonApiException {
			super.run();
			// The href option resolves against the step's base URI. new File(epub) below accepts
			// only an absolute file: URI, so other schemes fail there with
			// IllegalArgumentException.
			URI epub = step.getNode().getBaseURI().resolve(getOption(new QName("href")).getString());
			XdmValue fails = net.sf.saxon.s9api.XdmEmptySequence.getInstance();
			Path out = null;
			String cli = cli();
			try {
				out = Files.createTempDirectory("ace");
				Process p;
				try {
					// The setting is split on whitespace so it may carry a program plus arguments.
					// For example "node ace.js" gives [node, ace.js, -f, -s, -o, DIR, EPUB], so a
					// program path containing spaces can not be given.
					List<String> command = new ArrayList<>(Arrays.asList(cli.trim().split("\\s+")));
					command.addAll(Arrays.asList("-f", "-s", "-o", out.toString(), new File(epub).getPath()));
					// Standard error is merged into standard output so that one stream carries all
					// messages and a full error pipe can not block the process.
					p = new ProcessBuilder(command).redirectErrorStream(true).start();
				} catch (IOException e) {
					throw new XProcException(step.getNode(), "The accessibility checker can not be run: " + cli
					                         + " (setting ace.cli or ACE_CLI): " + e.getMessage(), e);
				}
				// The whole output is read before waitFor so the child never stalls on a full
				// pipe. It serves only as the message when the exit code is non-zero.
				String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (p.waitFor() != 0)
					throw new XProcException(step.getNode(), "The accessibility checker failed: " + output.trim());
				XPathCompiler xpath = runtime.getProcessor().newXPathCompiler();
				xpath.setLanguageVersion("3.1");
				xpath.declareVariable(new QName("report"));
				XPathSelector s = xpath.compile(FAILS).load();
				// unparsed-text takes a URI, so the report path is passed as a file: URI string.
				s.setVariable(new QName("report"), new XdmAtomicValue(out.resolve("report.json").toUri().toString()));
				fails = s.evaluate();
			} catch (IOException | InterruptedException e) {
				// I/O failures (creating the temporary directory, reading the output) and an
				// interrupted wait end the step; the finally block still removes the directory.
				throw new XProcException(step.getNode(), "The accessibility checker failed: " + e, e);
			} finally {
				if (out != null)
					try {
						// Reverse order puts the deepest paths first, so files are deleted before
						// their directories. Failed single deletes are ignored; only a failed walk
						// is logged.
						Files.walk(out).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
					} catch (IOException e) {
						logger.debug("Can not delete " + out, e);
					}
			}
			TreeWriter tree = new TreeWriter(runtime);
			tree.startDocument(epub);
			tree.addStartElement(new QName("d", D, "validation-report"));
			// valid is true only when no failed assertion was found.
			tree.addAttribute(new QName("valid"), String.valueOf(fails.size() == 0));
			tree.startContent();
			// Walks the pairs from FAILS: item i is the file and item i+1 the message. A trailing
			// odd item would be skipped.
			for (int i = 0; i + 1 < fails.size(); i += 2) {
				tree.addStartElement(new QName("d", D, "error"));
				tree.addAttribute(new QName("file"), fails.itemAt(i).getStringValue());
				tree.startContent();
				tree.addText(fails.itemAt(i + 1).getStringValue());
				tree.addEndElement();
			}
			tree.addEndElement();
			tree.endDocument();
			result.write(tree.getResult());
		}
	}
}
