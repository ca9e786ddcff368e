/*
 * Runs the dtbook-to-epub3 script on DTBooks written into a JUnit temporary directory and checks
 * the EPUB it produces. With two sources, they become one package named after the first source.
 * Headings, a second document and page numbers must reach the navigation document. With validation
 * set to abort, an invalid input must end with exit code 1 and leave no output file.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtbookToEpub3Test {

	@TempDir
	Path dir;

	/**
	 * Builds a minimal DTBook around the given bodymatter. The title is placed into a
	 * single-quoted attribute as is, so it must not contain a single quote, an ampersand or a
	 * less-than sign.
	 */
	static String dtbook(String title, String body) {
		return "<dtbook xmlns='http://www.daisy.org/z3986/2005/dtbook/' version='2005-3' xml:lang='en'><head>"
			+ "<meta name='dc:Title' content='" + title + "'/><meta name='dc:Identifier' content='dt-1'/></head>"
			+ "<book><bodymatter>" + body + "</bodymatter></book></dtbook>";
	}

	@Test
	void twoDtbooksToOneEpub() throws Exception {
		Path one = Run.write(dir.resolve("in/one.xml"), dtbook("DT", "<level1><h1>First</h1><p>Text.</p>"
			+ "<pagenum id='p1'>1</pagenum><imggroup><img src='img/pic.png' alt='Dot'/></imggroup></level1>"));
		Path two = Run.write(dir.resolve("in/two.xml"), dtbook("DT", "<level1><h1>Second</h1><p>More.</p></level1>"));
		// The img element of the first book points to img/pic.png, so the picture is written
		// beside the sources at in/img/pic.png.
		Epubs.png(dir.resolve("in/img/pic.png"));
		Run r = Run.main("dtbook-to-epub3", "--source", one.toString(), "--source", two.toString(),
			"--result", dir.resolve("out").toString(), "--validation", "abort");
		assertEquals(0, r.exit, r.toString());
		// The result takes the name of the first source, so one.xml gives one.epub.
		Path epub = dir.resolve("out/one.epub");
		String opf = Epubs.read(epub, "EPUB/package.opf");
		// The manifest must give the two content documents the ids item_2 and item_3, and the
		// spine must list them in source order, one.xhtml before two.xhtml.
		assertTrue(opf.contains("id=\"item_3\" href=\"two.xhtml\"") && opf.contains("<itemref idref=\"item_2\"/><itemref idref=\"item_3\"/>"), opf);
		String nav = Epubs.read(epub, "EPUB/nav.xhtml");
		// The page number link one.xhtml#p1 shows that the pagenum keeps its id p1 and stays in
		// the first document.
		assertTrue(nav.contains(">First</a>") && nav.contains("two.xhtml#") && nav.contains("one.xhtml#p1\">1</a>"), nav);
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}

	@Test
	void abortStopsOnAnInvalidDtbook() throws Exception {
		Path bad = Run.write(dir.resolve("in/bad.xml"), dtbook("DT", "<level1><h1>First</h1><blink>x</blink></level1>"));
		Run r = Run.main("dtbook-to-epub3", "--source", bad.toString(), "--result", dir.resolve("out").toString(),
			"--validation", "abort");
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.err.contains("not valid"), r.err);
		// Aborting must leave no EPUB behind, not even a partial one.
		assertTrue(!Files.exists(dir.resolve("out/bad.epub")));
	}
}
