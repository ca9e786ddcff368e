package org.fensavia.pipeline.nlp.lexing;

import java.util.List;
import java.util.Locale;

import org.fensavia.common.spi.ServiceLoader;

/** Splits text into sentences. */
public interface LexService {

	/** A lexer for one thread. */
	LexerToken newToken();

	/** How well the service splits text of the language; 0: not at all. */
	int getLexQuality(Locale forLocale);

	String getName();

	default void globalInit() throws LexerInitException {
	}

	default void globalRelease() {
	}

	int getOverallQuality();

	interface LexerToken {
		/** The sentences of {@code text}, as {start, end} offsets, without the spaces around them. */
		List<int[]> sentences(String text, Locale lang);
	}

	class LexerInitException extends Exception {
		public LexerInitException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** The service found that splits the language best, initialized. */
	static LexService best(Locale lang) throws LexerInitException {
		LexService best = null;
		for (LexService s : ServiceLoader.load(LexService.class))
			if (s.getLexQuality(lang) > 0 && (best == null || s.getLexQuality(lang) > best.getLexQuality(lang)))
				best = s;
		if (best == null)
			throw new LexerInitException("No sentence splitter for " + lang, null);
		best.globalInit();
		return best;
	}
}
