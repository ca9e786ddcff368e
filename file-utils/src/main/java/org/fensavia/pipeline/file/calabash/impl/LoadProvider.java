/*
 * Loads the document at href and writes it to the result port. Parsers are registered with
 * addInputParser and kept in order. At run time, the first parser whose supportsContentType
 * accepts the content-type option builds the document from a stream. When the option is missing or
 * empty, or no parser accepts it, runtime.parse reads href as XML.
 */
package org.fensavia.pipeline.file.calabash.impl;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.model.RuntimeValue;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xml.DocumentBuilder;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code px:load}: loads the document at {@code href}. A {@code content-type} that a bound
 * {@link DocumentBuilder} supports is read by it; any other is read as XML, DTDs resolved
 * through the program's entity resolver.
 */
public class LoadProvider implements XProcStepProvider {

	/**
	 * Order of registration decides which parser wins when several support the same content type.
	 */
	private final List<DocumentBuilder> parsers = new ArrayList<>();

	public void addInputParser(DocumentBuilder parser) {
		parsers.add(parser);
	}

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new FileStep(runtime, step) {
			@Override
			public void run() throws SaxonApiException {
				super.run();
				URI href = uriOption("href");
				RuntimeValue type = getOption(new QName("content-type"));
				// A missing option counts as empty, and an empty type bypasses every parser.
				String contentType = type == null ? "" : type.getString();
				try {
					for (DocumentBuilder p : parsers)
						if (!contentType.isEmpty() && p.supportsContentType(contentType)) {
							try (InputStream in = href.toURL().openStream()) {
								write(p.build(in, href, contentType, runtime.getProcessor()));
							}
							// Returning here keeps the XML fallback below from writing a second
							// document.
							return;
						}
					write(runtime.parse(href.toString(), href.toString()));
				} catch (XProcException e) {
					throw e;
				} catch (Exception e) {
					throw new XProcException(step.getNode(), "Can not load " + href + ": " + e.getMessage(), e);
				}
			}
		};
	}
}
