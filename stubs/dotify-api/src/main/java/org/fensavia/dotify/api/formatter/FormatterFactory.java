package org.fensavia.dotify.api.formatter;

import org.fensavia.dotify.api.translator.BrailleFilterFactory;
import org.fensavia.dotify.api.translator.TextBorderFactoryService;

/** Stand-in (stubs/dotify-api). */
public interface FormatterFactory {
	void setTextBorderFactory(TextBorderFactoryService borders);
	/**
	 * @param hyphenateAtPageBreaks whether the last row of a page may end in a broken word
	 */
	Formatter newFormatter(BrailleFilterFactory filters, boolean hyphenateAtPageBreaks);
}
