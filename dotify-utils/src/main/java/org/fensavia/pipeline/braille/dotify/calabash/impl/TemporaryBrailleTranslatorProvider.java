/*
 * Caches braille translators by query for one run: each distinct query asks the registry once,
 * until clear() empties the map.
 */
package org.fensavia.pipeline.braille.dotify.calabash.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.pipeline.braille.common.BrailleTranslator;
import org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry;
import org.fensavia.pipeline.braille.common.Query;

/** The braille translators that pxi:obfl-to-pef looks up, each once, kept for the length of a run. */
public class TemporaryBrailleTranslatorProvider {

	private final Map<String,BrailleTranslator> translators = new HashMap<>();

	synchronized BrailleTranslator get(Query query, BrailleTranslatorRegistry registry) {
		// Keyed by the query's text, so two queries that print the same share one translator.
		BrailleTranslator t = translators.get(query.toString());
		if (t == null) {
			t = registry.get(query);
			// A failed lookup is not cached; the next call with that query asks the registry
			// again.
			if (t == null)
				throw new IllegalArgumentException("no braille translator for " + query);
			translators.put(query.toString(), t);
		}
		return t;
	}

	synchronized void clear() {
		translators.clear();
	}
}
