/*
 * Converts a DTBook to an eBraille package with dtbook-to-ebraille and validation set to abort.
 * The first test checks the zip layout, the dc:format, the braille text of a heading and a
 * paragraph, and the matching nav link. The second test checks that an invalid DTBook stops the
 * run with exit code 1.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtbookToEbrailleTest {

	@TempDir
	Path dir;

	@Test
	void anEpubShapedPackageOfBraille() throws Exception {
		Path book = Run.write(dir.resolve("book.xml"), Dtbooks.book("<h1>Chapter One</h1><p>The quick fox.</p>"));
		Run r = Run.main("dtbook-to-ebraille", "--source", book.toString(), "--result", dir.resolve("out").toString(), "--validation", "abort");
		assertEquals(0, r.exit, r.toString());
		Path ebrl = dir.resolve("out/book.ebrl");
		// The entry named "mimetype" must be the first one in the archive.
		assertEquals("mimetype", Epubs.entries(ebrl).get(0).getName());
		String opf = Epubs.read(ebrl, "EPUB/package.opf");
		assertTrue(opf.contains("<dc:format>eBraille 1.0</dc:format>"), opf);
		String html = Epubs.read(ebrl, "EPUB/book.xhtml");
		// Headings and paragraphs get ids of the form sync-N. The expected braille strings are
		// compared exactly as written.
		assertTrue(html.contains("<h1 id=\"sync-2\">⠠⠉⠓⠁⠏⠞⠑⠗ ⠠⠕⠝⠑</h1>"), html);
		assertTrue(html.contains("<p id=\"sync-3\">⠠⠞⠓⠑ ⠟⠥⠊⠉⠅ ⠋⠕⠭⠲</p>"), html);
		// The nav entry must link to the same sync-2 id the heading received.
		assertTrue(Epubs.read(ebrl, "EPUB/nav.xhtml").contains("<a href=\"book.xhtml#sync-2\">⠠⠉⠓⠁⠏⠞⠑⠗ ⠠⠕⠝⠑</a>"));
	}

	@Test
	void anInvalidDtbookStopsTheRunWhenAsked() throws Exception {
		// With validation set to abort, Dtbooks.INVALID must end the run with exit code 1 and an
		// error containing "not valid".
		Path book = Run.write(dir.resolve("book.xml"), Dtbooks.book(Dtbooks.INVALID));
		Run r = Run.main("dtbook-to-ebraille", "--source", book.toString(), "--result", dir.resolve("out").toString(), "--validation", "abort");
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.err.contains("not valid"), r.err);
	}
}
