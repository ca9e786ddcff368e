package org.fensavia.pipeline.braille.dotify.saxon.impl;

import org.fensavia.common.xpath.saxon.ReflexiveExtensionFunctionProvider;
import org.fensavia.pipeline.braille.css.xpath.Style;

/**
 * The OBFL block attributes of a style attribute, as "name=value" separated by spaces:
 * Q{java:org.fensavia.pipeline.braille.dotify.saxon.impl.ObflStyle}attributes(style). Margins and
 * text-indent are whole numbers of cells (others are left out), page-break-before: always breaks
 * the page, border-top-style and border-bottom-style pass on.
 */
public class ObflStyle {

	public static String attributes(String style) {
		StringBuilder b = new StringBuilder();
		for (String p : new String[]{ "margin-left", "margin-right", "margin-top", "margin-bottom", "text-indent" }) {
			String v = Style.get(style, p);
			if (v.matches("[0-9]+"))
				b.append(p.equals("text-indent") ? "first-line-indent" : p).append('=').append(v).append(' ');
		}
		if ("always".equals(Style.get(style, "page-break-before")))
			b.append("break-before=page ");
		for (String p : new String[]{ "border-top-style", "border-bottom-style" })
			if (Style.get(style, p).matches("[a-z]+"))
				b.append(p).append('=').append(Style.get(style, p)).append(' ');
		return b.toString().trim();
	}

	public static class ObflStyleFunctionProvider extends ReflexiveExtensionFunctionProvider {
		public ObflStyleFunctionProvider() {
			super(ObflStyle.class);
		}
	}
}
