package org.fensavia.dotify.api.translator;

/** Stand-in (stubs/dotify-api): the braille filter for a language. */
public interface BrailleFilterFactory {
	BrailleFilter newFilter(String locale);
}
