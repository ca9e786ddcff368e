package org.fensavia.dotify.api.translator;

/** Stand-in (stubs/dotify-api): rows of braille that draw a border above or below a block. */
public interface TextBorderFactoryService {
	/** A row of {@code width} cells in the border style, e.g. solid. */
	String newBorder(String style, int width);
}
