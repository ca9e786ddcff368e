package org.fensavia.pipeline.braille.common;

import org.fensavia.common.spi.ServiceLoader;

/** Every {@link BrailleTranslatorProvider} of the service files, asked in turn. */
public class BrailleTranslatorRegistry {

	/** The first translator for the query, or null. */
	public BrailleTranslator get(Query query) {
		for (BrailleTranslatorProvider<?> p : ServiceLoader.load(BrailleTranslatorProvider.class))
			for (BrailleTranslator t : p.get(query))
				return t;
		return null;
	}
}
