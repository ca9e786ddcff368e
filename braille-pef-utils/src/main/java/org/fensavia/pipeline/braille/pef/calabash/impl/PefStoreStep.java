/*
 * Writes the PEF read from the source port to the href option, resolved against the step's base
 * URI. When output-file-format is not blank, it also writes the PEF's pages in that file format
 * beside it. The format, plus a table or locale feature, becomes a media query. Each
 * MediumProvider from the service loader is asked in turn, and the first EmbossedMedium answer
 * gives both the file format and the braille table. The pages are pulled out as lists of row
 * strings by XPath. A c:result document with the written URIs, joined by spaces, goes to the
 * result port.
 */
package org.fensavia.pipeline.braille.pef.calabash.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.xmlcalabash.core.XProcConstants;
import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.pipeline.braille.pef.EmbossedMedium;
import org.fensavia.pipeline.css.Medium;
import org.fensavia.pipeline.css.MediumProvider;

/**
 * {@code px:pef-store}: stores the PEF at href and, when an output file format is asked (a media
 * query such as "(format: brf)"), its pages in that format beside it, through the table asked (an
 * identifier) or else the table for the locale. The result is a c:result with the URIs written.
 */
public class PefStoreStep implements XProcStepProvider, ServiceWithProperties {

	public Map spi_getProperties() {
		return Map.of("type", "{http://www.fensavia.org/ns/pipeline/xproc}pef-store");
	}

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	private static class Step extends SourceResultStep {

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		public void run() {
			// The format is read before the try block so that the catch block can name it in its
			// message.
			String format = getOption(new QName("output-file-format"), "").trim();
			try {
				super.run();
				XdmNode pef = source.read();
				URI href = step.getNode().getBaseURI().resolve(getOption(new QName("href"), ""));
				File file = new File(href);
				file.getParentFile().mkdirs();
				runtime.getProcessor().writeXdmValue(pef, runtime.getProcessor().newSerializer(file));
				// The list starts with the PEF's own URI, so the result always lists it first and
				// the converted file, if any, second.
				List<String> written = new ArrayList<>(List.of(href.toString()));
				if (!format.isEmpty()) {
					String table = getOption(new QName("table"), ""), locale = getOption(new QName("locale"), "");
					// A table wins over a locale, and with neither the format stands alone. For
					// example, "(format: brf)" with table "en-us" gives "(format: brf) and (table:
					// 'en-us')".
					String query = format + (!table.isEmpty() ? " and (table: '" + table + "')" : !locale.isEmpty() ? " and (locale: '" + locale + "')" : "");
					EmbossedMedium medium = medium(query);
					// The regex strips only a final extension in the last path segment, so
					// "/out/book.pef" becomes "/out/book" and a name with no dot is kept whole.
					// The file format's extension is then appended as it is returned.
					File out = new File(file.getPath().replaceAll("\\.[^./]*$", "") + medium.getFileFormat().getFileExtension());
					// Try-with-resources closes the stream even when write throws.
					try (OutputStream o = new FileOutputStream(out)) {
						medium.getFileFormat().write(pages(pef), medium.getTable(), o);
					}
					written.add(out.toURI().toString());
				}
				TreeWriter w = new TreeWriter(runtime);
				w.startDocument(step.getNode().getBaseURI());
				w.addStartElement(XProcConstants.c_result);
				w.startContent();
				w.addText(String.join(" ", written));
				w.addEndElement();
				w.endDocument();
				result.write(w.getResult());
			} catch (XProcException e) {
				throw e;
			} catch (Exception e) {
				throw new XProcException(step.getNode(), "Can not store the PEF" + (format.isEmpty() ? "" : " as " + format) + ": " + e.getMessage(), e);
			}
		}

		/**
		 * Non-embossed answers are skipped, and the first embossed one in loader order is taken.
		 * Medium.parseQuery throws unless the string holds exactly one media query. When no medium
		 * is found the IllegalArgumentException is wrapped by run.
		 */
		private static EmbossedMedium medium(String query) {
			for (MediumProvider p : ServiceLoader.load(MediumProvider.class))
				for (Medium m : p.get(Medium.parseQuery(query)))
					if (m instanceof EmbossedMedium)
						return (EmbossedMedium)m;
			throw new IllegalArgumentException("no file format for " + query);
		}

		/**
		 * Every pef:page in the whole document, in document order, becomes a list of its pef:row
		 * children's string values. The prefix has to be declared so the XPath expressions can
		 * name PEF elements.
		 */
		private List<List<String>> pages(XdmNode pef) throws Exception {
			XPathCompiler x = runtime.getProcessor().newXPathCompiler();
			x.declareNamespace("pef", "http://www.daisy.org/ns/2008/pef");
			List<List<String>> pages = new ArrayList<>();
			for (XdmItem page : x.evaluate("//pef:page", pef)) {
				List<String> rows = new ArrayList<>();
				for (XdmItem row : x.evaluate("pef:row", page))
					rows.add(row.getStringValue());
				pages.add(rows);
			}
			return pages;
		}
	}
}
