package org.fensavia.pipeline.tts;

import java.util.Locale;

import net.sf.saxon.s9api.XdmNode;

/** Turns input of a media type (for example MathML) into SSML to speak. */
public interface TTSInputProcessor {

	boolean supportsInputMediaType(String mediaType);

	/** The processor for the media type. */
	TTSInputProcessor forInputMediaType(String mediaType) throws UnsupportedOperationException;

	/** The one with the highest priority is used. */
	int getPriority();

	/** The SSML for {@code input} (an element of the media type) in the language {@code lang}. */
	default XdmNode toSSML(XdmNode input, Locale lang) throws Exception {
		throw new UnsupportedOperationException();
	}
}
