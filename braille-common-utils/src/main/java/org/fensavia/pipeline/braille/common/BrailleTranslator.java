package org.fensavia.pipeline.braille.common;

/** Turns text into Unicode braille. */
public interface BrailleTranslator extends Transform {

	/** The braille of {@code text}; a U+00AD of the text comes out where the braille may be broken. */
	String translate(String text);
}
