package org.fensavia.pipeline.braille.css.xpath;

import org.fensavia.common.xpath.saxon.ReflexiveExtensionFunctionProvider;

/** XPath functions on style attributes: Q{java:org.fensavia.pipeline.braille.css.xpath.Style}get(style, property). */
public class Style {

	/** The value of the property in a style attribute ("a: b; c: d"), the last one given, or "". */
	public static String get(String style, String property) {
		String value = "";
		if (style != null)
			for (String declaration : style.split(";")) {
				int colon = declaration.indexOf(':');
				if (colon > 0 && declaration.substring(0, colon).trim().equals(property))
					value = declaration.substring(colon + 1).replace("!important", "").trim();
			}
		return value;
	}

	/** Registers the functions of {@link Style} and {@link StyledText}. */
	public static class Provider extends ReflexiveExtensionFunctionProvider {
		public Provider() {
			super(Style.class, StyledText.class);
		}
	}
}
