// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.api.engine;

import org.fensavia.dotify.api.formatter.FormatterFactory;
import org.fensavia.dotify.api.obfl.ObflParserFactoryService;
import org.fensavia.dotify.api.translator.BrailleFilterFactory;

/** Stand-in (stubs/dotify-api). */
public interface FormatterEngineFactoryService {
	void setFormatterFactory(FormatterFactory formatters);
	void setObflParserFactory(ObflParserFactoryService parsers);
	FormatterEngine newFormatterEngine(BrailleFilterFactory filters, boolean hyphenateAtPageBreaks);
}
