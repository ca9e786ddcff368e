// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.api.formatter;

import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/dotify-api): lays blocks of text out into rows and pages. Block properties are OBFL's
 * (margin-left, margin-right, margin-top, margin-bottom, first-line-indent, break-before,
 * border-top-style, border-bottom-style).
 */
public interface Formatter {
	/** Starts a section of pages of this many cells and rows. */
	void newSequence(int pageWidth, int pageHeight);
	void startBlock(Map<String,String> properties);
	/** Text of the current block in this language; a line feed forces a new row. */
	void addText(String text, String locale);
	void endBlock();
	/** The sections, each a list of pages, each a list of rows of Unicode braille. */
	List<List<List<String>>> getSections();
	/** The page width and height of each section. */
	List<int[]> getPageSizes();
}
