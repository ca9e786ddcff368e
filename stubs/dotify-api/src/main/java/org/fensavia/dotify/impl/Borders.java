package org.fensavia.dotify.impl;

import org.fensavia.dotify.api.translator.TextBorderFactoryService;

/** Stand-in (stubs/dotify-api) for the engine's text borders: a solid border is a row of dots 2-5. */
public class Borders implements TextBorderFactoryService {

	public String newBorder(String style, int width) {
		if (!"solid".equals(style))
			throw new IllegalArgumentException("unsupported border style " + style);
		return "\u2812".repeat(width);
	}
}
