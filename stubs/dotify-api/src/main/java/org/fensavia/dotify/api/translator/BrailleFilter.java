package org.fensavia.dotify.api.translator;

/** Stand-in (stubs/dotify-api): turns text into Unicode braille; U+00AD marks where a word may be broken. */
public interface BrailleFilter {
	String filter(String text);
}
