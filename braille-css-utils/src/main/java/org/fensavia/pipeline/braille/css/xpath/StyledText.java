package org.fensavia.pipeline.braille.css.xpath;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.pipeline.braille.common.BrailleTranslator;
import org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry;
import org.fensavia.pipeline.braille.common.Query;

/**
 * XPath functions on styled text: Q{java:org.fensavia.pipeline.braille.css.xpath.StyledText}translate(text, style, lang)
 * gives the braille of the text in its language, uncontracted unless the style has text-transform: contracted.
 */
public class StyledText {

	public static String translate(String text, String style, String lang) {
		String transform = Style.get(style, "text-transform");
		if ("none".equals(transform) || text == null || text.trim().isEmpty())
			return text;
		Query q = Query.parse("(locale:\"" + lang + "\")(contraction:" + ("contracted".equals(transform) ? "full" : "no") + ")");
		for (BrailleTranslatorRegistry r : ServiceLoader.load(BrailleTranslatorRegistry.class)) {
			BrailleTranslator t = r.get(q);
			if (t != null)
				return t.translate(text);
		}
		throw new IllegalArgumentException("no braille translator for " + q);
	}
}
