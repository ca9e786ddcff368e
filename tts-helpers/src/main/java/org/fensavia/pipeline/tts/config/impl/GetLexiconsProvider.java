/*
 * Builds the px:get-tts-lexicons step. It collects pronunciation links from each source document,
 * loads every distinct linked PLS file onto the result, then appends each PLS lexicon element
 * directly under the speech configuration's root as a document of its own. ConfigStep is the
 * shared base, also extended by the annotations step: config() loads the document named by the
 * tts.config setting, select() evaluates XPath on a node, and writeDocument() wraps an element in
 * a new document on the result port.
 */
package org.fensavia.pipeline.tts.config.impl;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.stream.StreamSource;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.pipeline.tts.TTSService;

/**
 * {@code px:get-tts-lexicons}: the pronunciation lexicons (PLS) that the documents on source link to
 * (link rel="pronunciation"), then those in the speech configuration (setting tts.config).
 */
public class GetLexiconsProvider implements XProcStepProvider {

	static final String PLS = "http://www.w3.org/2005/01/pronunciation-lexicon";

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new ConfigStep(runtime, step) {
			public void run() throws SaxonApiException {
				super.run();
				// A LinkedHashSet drops duplicate URIs, so two documents linking to the same
				// lexicon load it only once, while first-seen order is kept.
				Set<URI> links = new LinkedHashSet<>();
				while (source.moreDocuments()) {
					XdmNode doc = source.read();
					// Tokenizing on whitespace matches rel values with several tokens, such as
					// rel="stylesheet pronunciation", and links without href are skipped. Each
					// href is resolved against its link element's base URI, so relative paths
					// point next to their document.
					for (XdmItem l : select(doc, "//*:link[tokenize(@rel, '\\s+') = 'pronunciation'][@href]"))
						links.add(((XdmNode)l).getBaseURI().resolve(((XdmNode)l).getAttributeValue(new net.sf.saxon.s9api.QName("href"))));
				}
				// Linked lexicons are all written before any configuration lexicon. A URI that
				// can't be read or parsed makes build throw SaxonApiException out of run.
				for (URI u : links)
					result.write(runtime.getProcessor().newDocumentBuilder().build(new StreamSource(u.toString())));
				// With no tts.config setting, only the linked lexicons are output.
				XdmNode config = config();
				if (config != null)
					for (XdmItem l : select(config, "/*/*:lexicon[namespace-uri() = '" + PLS + "']"))
						writeDocument((XdmNode)l);
			}
		};
	}

	/** A step with an optional source sequence and a result sequence, that reads the speech configuration. */
	abstract static class ConfigStep extends SourceResultStep {

		ConfigStep(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		/** The configuration document that the setting tts.config names, or null. */
		XdmNode config() {
			// A value containing ":/" is used as a URI as is, such as file:/tmp/c.xml. Otherwise
			// it is treated as a file path, so conf/tts.xml becomes a file URI under the working
			// directory.
			String href = TTSService.settings().get("tts.config");
			if (href == null)
				return null;
			try {
				return runtime.getProcessor().newDocumentBuilder().build(new StreamSource(
					href.contains(":/") ? href : new java.io.File(href).toURI().toString()));
			} catch (SaxonApiException e) {
				// A parse failure becomes an XProcException tied to this step's node, naming the
				// href.
				throw new XProcException(step.getNode(), "Can not read the speech configuration " + href + ": " + e.getMessage(), e);
			}
		}

		Iterable<XdmItem> select(XdmNode n, String xpath) throws SaxonApiException {
			// The expression is compiled afresh on every call.
			net.sf.saxon.s9api.XPathSelector s = runtime.getProcessor().newXPathCompiler().compile(xpath).load();
			s.setContextItem(n);
			// The selector is returned unevaluated, and iterating it runs the query against n.
			return s;
		}

		void writeDocument(XdmNode element) {
			TreeWriter t = new TreeWriter(runtime);
			// The new document keeps the element's base URI, so relative references inside it
			// resolve as they did in the configuration.
			t.startDocument(element.getBaseURI());
			t.addSubtree(element);
			t.endDocument();
			result.write(t.getResult());
		}
	}
}
