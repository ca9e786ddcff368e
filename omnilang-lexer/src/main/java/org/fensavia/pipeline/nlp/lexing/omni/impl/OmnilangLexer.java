package org.fensavia.pipeline.nlp.lexing.omni.impl;

import java.text.BreakIterator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.fensavia.pipeline.nlp.lexing.LexService;

/**
 * Sentences of any language, by the sentence rules of java.text.BreakIterator; a break after an
 * initial or a vowelless abbreviation (Dr., Mr., St.) is not a sentence end.
 */
public class OmnilangLexer implements LexService {

	/** An initial or a vowelless word of 2 or 3 letters, with its full stop (on the NFD form of the text). */
	private static final Pattern ABBREVIATION = Pattern.compile("(^|[^\\p{L}\\p{M}])(\\p{L}\\p{M}*|(?:[\\p{L}&&[^aeiouyAEIOUY]]\\p{M}*){2,3})\\.\\s*$");

	public LexerToken newToken() {
		return (text, lang) -> {
			BreakIterator it = BreakIterator.getSentenceInstance(lang == null ? Locale.ROOT : lang);
			it.setText(text);
			List<int[]> sentences = new ArrayList<>();
			int start = 0;
			for (int end = it.next(); end != BreakIterator.DONE; end = it.next()) {
				if (end < text.length() && ABBREVIATION.matcher(Normalizer.normalize(text.substring(start, end), Normalizer.Form.NFD)).find())
					continue;
				int s = start, e = end;
				while (s < e && Character.isWhitespace(text.charAt(s)))
					s++;
				while (e > s && Character.isWhitespace(text.charAt(e - 1)))
					e--;
				if (s < e)
					sentences.add(new int[]{s, e});
				start = end;
			}
			return sentences;
		};
	}

	public int getLexQuality(Locale forLocale) {
		return 1;
	}

	public String getName() {
		return "omnilang";
	}

	public int getOverallQuality() {
		return 1;
	}
}
