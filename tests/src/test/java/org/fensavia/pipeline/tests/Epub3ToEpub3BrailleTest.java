/*
 * Runs epub3-to-epub3 with the braille option on a one-chapter EPUB built from the package, nav
 * and content helpers of Epub3ValidatorTest. It checks the added braille rendition: a second
 * rootfile in the container with the tactile access mode, label Braille and language en-Brai, a
 * package of its own under EPUB/braille that lists c1.xhtml, and a chapter split into page divs.
 * The second test removes the chapter's language and changes its text, then checks the language of
 * the braille chapter and the braille nav.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Epub3ToEpub3BrailleTest {

	@TempDir
	Path dir;

	@Test
	void brailleRendition() throws Exception {
		Path in = Epubs.zip(dir.resolve("in/b.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", Epub3ValidatorTest.opf(""), "EPUB/nav.xhtml", Epub3ValidatorTest.NAV,
			"EPUB/c1.xhtml", Epub3ValidatorTest.content("<p>Hi.</p>"));
		Run r = Run.main("epub3-to-epub3", "--source", in.toString(), "--result", dir.resolve("out").toString(), "--braille", "true");
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/b.epub");
		String container = Epubs.read(epub, "META-INF/container.xml");
		// The print rootfile must come first, followed by the braille one and its rendition
		// attributes.
		assertTrue(container.matches(".*<rootfile full-path=\"EPUB/package.opf\"[^>]*/><rootfile [^>]*full-path=\"EPUB/braille/package.opf\""
			+ "[^>]* rendition:accessMode=\"tactile\" rendition:label=\"Braille\" rendition:language=\"en-Brai\"/>.*"), container);
		assertTrue(Epubs.read(epub, "EPUB/braille/package.opf").contains("href=\"c1.xhtml\""));
		String braille = Epubs.read(epub, "EPUB/braille/c1.xhtml");
		// The first page div has the id page-1 and holds the braille paragraph.
		assertTrue(braille.contains("<div class=\"page\" id=\"page-1\"><p>⠠⠕⠝⠑</p>"), braille);
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}

	@Test
	void aChapterWithoutLanguageTakesThePackagesAndTheNavIsBraille() throws Exception {
		Path in = Epubs.zip(dir.resolve("in/b.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", Epub3ValidatorTest.opf(""), "EPUB/nav.xhtml", Epub3ValidatorTest.NAV,
			"EPUB/c1.xhtml", Epub3ValidatorTest.content("<p>Hi.</p>").replace(" lang='en'", "").replace(">T<", ">One<"));
		Run r = Run.main("epub3-to-epub3", "--source", in.toString(), "--result", dir.resolve("out").toString(), "--braille", "true");
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/b.epub");
		// Even without a language on the chapter, the braille chapter gets xml:lang en-Brai.
		assertTrue(Epubs.read(epub, "EPUB/braille/c1.xhtml").contains("xml:lang=\"en-Brai\""));
		String nav = Epubs.read(epub, "EPUB/braille/nav.xhtml");
		// The nav title keeps the print text T, while the link text is braille.
		assertTrue(nav.contains("<title>T</title>") && nav.contains("<a href=\"c1.xhtml\">⠠⠕⠝⠑</a>"), nav);
	}
}
