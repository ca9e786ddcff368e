/*
 * Turns a MathML node into SSML with a stylesheet shipped in the JAR, offered for
 * application/mathml+xml at priority 0. toSSML compiles that stylesheet once per Saxon
 * Configuration of the input node and caches it. It then applies templates to the node and returns
 * the resulting document.
 */
package org.fensavia.pipeline.mathml.tts.impl;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XsltExecutable;

import org.fensavia.common.file.URLs;
import org.fensavia.pipeline.tts.TTSInputProcessor;

/** MathML spoken in English words (mathml-to-ssml.xsl), where no better processor is found. */
public class FallbackMathMLProcessor implements TTSInputProcessor {

	static final String MATHML = "application/mathml+xml";
	/**
	 * Weak keys let a cached stylesheet go once its Configuration is no longer reachable.
	 * WeakHashMap is not thread-safe, hence the synchronized block around each access.
	 */
	private final Map<Configuration,XsltExecutable> xslt = new WeakHashMap<>();

	public boolean supportsInputMediaType(String mediaType) {
		return MATHML.equals(mediaType);
	}

	public TTSInputProcessor forInputMediaType(String mediaType) {
		if (!supportsInputMediaType(mediaType))
			throw new UnsupportedOperationException(mediaType);
		return this;
	}

	public int getPriority() {
		return 0;
	}

	public XdmNode toSSML(XdmNode math, Locale lang) throws Exception {
		Configuration c = math.getUnderlyingNode().getConfiguration();
		XsltExecutable e;
		synchronized (xslt) {
			e = xslt.get(c);
			if (e == null) {
				URL url = URLs.getResourceFromJAR("/xml/mathml-to-ssml.xsl", FallbackMathMLProcessor.class);
				try (InputStream in = url.openStream()) {
					// Compiling under the node's own Configuration keeps the stylesheet and its
					// input in one Saxon configuration. Passing the URL as system id lets relative
					// references inside the stylesheet resolve.
					e = new Processor(c).newXsltCompiler().compile(new StreamSource(in, url.toString()));
				}
				xslt.put(c, e);
			}
		}
		XdmDestination d = new XdmDestination();
		e.load30().applyTemplates(math, d);
		return d.getXdmNode();
	}
}
