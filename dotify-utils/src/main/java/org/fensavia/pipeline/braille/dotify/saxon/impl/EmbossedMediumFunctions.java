package org.fensavia.pipeline.braille.dotify.saxon.impl;

import org.fensavia.common.xpath.saxon.ReflexiveExtensionFunctionProvider;
import org.fensavia.pipeline.css.Medium;

/**
 * XPath functions on embossed media such as "embossed and (width: 40) and (height: 25)":
 * Q{java:org.fensavia.pipeline.braille.dotify.saxon.impl.EmbossedMediumFunctions}width(medium), height(medium);
 * 0 when the medium has none.
 */
public class EmbossedMediumFunctions {

	public static int width(String medium) {
		Integer w = Medium.parse(medium).getWidth();
		return w == null ? 0 : w;
	}

	public static int height(String medium) {
		Integer h = Medium.parse(medium).getHeight();
		return h == null ? 0 : h;
	}

	public static class Provider extends ReflexiveExtensionFunctionProvider {
		public Provider() {
			super(EmbossedMediumFunctions.class);
		}
	}
}
