/*
 * Checks the sentence offsets of OmnilangLexer by turning them back into text.
 */
package org.fensavia.pipeline.nlp.lexing.omni.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class OmnilangLexerTest {

	static List<String> sentences(String text, Locale lang) {
		return new OmnilangLexer().newToken().sentences(text, lang).stream()
			.map(s -> text.substring(s[0], s[1])).collect(Collectors.toList());
	}

	@Test
	void sentencesEndAtFullStopsButNotAfterAbbreviationsOrInitials() {
		// Spaces around sentences are trimmed; "Dr." (vowelless) and the initials "J." and "R." do
		// not end sentences, while "Bob." does, because it has a vowel.
		assertEquals(List.of("Dr. Smith came home.", "He saw Bob.", "J. R. Tolkien wrote it!", "Did he?"),
			sentences("  Dr. Smith came home. He saw Bob.\nJ. R. Tolkien wrote it! Did he?  ", Locale.ENGLISH));
		assertEquals(List.of("Il est là.", "M. Curie aussi."), sentences("Il est là. M. Curie aussi.", Locale.FRENCH));
		// Text without final punctuation still forms one sentence.
		assertEquals(List.of("No end"), sentences("No end", Locale.ROOT));
	}
}
