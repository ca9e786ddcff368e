/*
 * A braille translator that can also be handed to Dotify as a BrailleFilter, with a provider
 * interface narrowed to return this translator type.
 */
package org.fensavia.pipeline.braille.dotify;

import org.fensavia.dotify.api.translator.BrailleFilter;
import org.fensavia.pipeline.braille.common.BrailleTranslator;
import org.fensavia.pipeline.braille.common.BrailleTranslatorProvider;

/**
 * Implementations must supply both the common BrailleTranslator contract and asBrailleFilter, so
 * one object can be used both through the pipeline interface and as a Dotify filter.
 */
public interface DotifyTranslator extends BrailleTranslator {

	/* ================================================= */
	/* ==================== METHODS ==================== */
	/* ================================================= */

	public BrailleFilter asBrailleFilter();

	/* ================================================ */
	/* ==================== PROVIDER ==================== */
	/* ================================================ */

	public interface Provider extends BrailleTranslatorProvider<DotifyTranslator> {}
}
