/*
 * Runs an XProc step that turns an OBFL document into PEF with a formatter engine. The Provider
 * collects the formatting services and the translator registry, links them in
 * connectDotifyServices(), and creates steps that all share it. Each run serializes the OBFL to
 * bytes. The engine converts them, asking for a braille filter per locale, and the output is
 * parsed as the step result. Finally the shared translator cache is emptied.
 */
package org.fensavia.pipeline.braille.dotify.calabash.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.dotify.api.engine.FormatterEngineFactoryService;
import org.fensavia.dotify.api.formatter.FormatterFactory;
import org.fensavia.dotify.api.obfl.ObflParserFactoryService;
import org.fensavia.dotify.api.translator.BrailleFilterFactory;
import org.fensavia.dotify.api.translator.TextBorderFactoryService;
import org.fensavia.pipeline.braille.common.BrailleTranslator;
import org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry;
import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.pef.TableRegistry;

/**
 * {@code pxi:obfl-to-pef}: the formatting engine lays the OBFL out into a PEF, translating the text of
 * each language by the braille translator for text-transform (a query such as (contraction:full)
 * or (liblouis-table:"en-us-g2.ctb")) and the language.
 */
public class OBFLToPEFStep extends SourceResultStep {

	public static class Provider implements XProcStepProvider {

		private FormatterEngineFactoryService engines;
		private FormatterFactory formatters;
		private ObflParserFactoryService parsers;
		private TextBorderFactoryService borders;
		private BrailleTranslatorRegistry translators;
		/**
		 * Translator cache shared by every step this provider creates.
		 */
		private TemporaryBrailleTranslatorProvider temporary;

		public void bindFormatterEngineFactoryService(FormatterEngineFactoryService s) {
			engines = s;
		}

		public void bindFormatterFactory(FormatterFactory s) {
			formatters = s;
		}

		public void bindObflParserFactoryService(ObflParserFactoryService s) {
			parsers = s;
		}

		public void bindTextBorderFactoryService(TextBorderFactoryService s) {
			borders = s;
		}

		public void bindBrailleTranslatorRegistry(BrailleTranslatorRegistry s) {
			translators = s;
		}

		public void bindTemporaryBrailleTranslatorProvider(TemporaryBrailleTranslatorProvider s) {
			temporary = s;
		}

		/** The tables are not needed: the PEF holds Unicode braille. */
		public void bindTableRegistry(TableRegistry s) {
		}

		/**
		 * Links the factories to each other. It needs the three binds first, because these fields
		 * stay null until then. It must run before any step converts.
		 */
		public void connectDotifyServices() {
			engines.setFormatterFactory(formatters);
			engines.setObflParserFactory(parsers);
			formatters.setTextBorderFactory(borders);
		}

		public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> options) {
			// Every step gets this provider, so they all use the same engine factory and
			// translator cache.
			return new OBFLToPEFStep(runtime, step, this);
		}
	}

	private final Provider provider;

	private OBFLToPEFStep(XProcRuntime runtime, XAtomicStep step, Provider provider) {
		super(runtime, step);
		this.provider = provider;
	}

	public void run() {
		try {
			super.run();
			XdmNode obfl = source.read();
			// Absent text-transform gives an empty string, so the query then holds only the locale
			// part.
			String textTransform = getOption(new QName("text-transform"), "");
			// Hyphenation at page breaks stays on unless the option is exactly prohibit; absent,
			// auto or any other value gives true.
			boolean hyphenateAtPageBreaks = !"prohibit".equals(getOption(new QName("hyphenation-at-page-breaks"), "auto"));
			BrailleFilterFactory filters = locale -> {
				// The query is the text-transform followed by the locale: (contraction:full) with
				// locale en gives (contraction:full)(locale:"en"), and an empty locale adds
				// nothing. Equal queries reuse the cached translator.
				BrailleTranslator t = provider.temporary.get(
					Query.parse(textTransform + (locale.isEmpty() ? "" : "(locale:\"" + locale + "\")")), provider.translators);
				return t::translate;
			};
			// The engine works on streams, so the OBFL node is serialized into in and the PEF is
			// collected in out.
			ByteArrayOutputStream in = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			runtime.getProcessor().newSerializer(in).serializeNode(obfl);
			provider.engines.newFormatterEngine(filters, hyphenateAtPageBreaks).convert(new ByteArrayInputStream(in.toByteArray()), out);
			// Parsed with the OBFL's base URI, so the result document gets the same base URI as
			// the input.
			result.write(runtime.getProcessor().newDocumentBuilder().build(
				new StreamSource(new ByteArrayInputStream(out.toByteArray()), obfl.getBaseURI().toString())));
		} catch (XProcException e) {
			// An XProcException is passed on unchanged; any other exception is wrapped with this
			// step's node and message.
			throw e;
		} catch (Exception e) {
			throw new XProcException(step.getNode(), "OBFL to PEF: " + e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, so translators are held only for the length of a
			// run. The cache is shared, so this clears it for every step of the provider.
			provider.temporary.clear();
		}
	}
}
