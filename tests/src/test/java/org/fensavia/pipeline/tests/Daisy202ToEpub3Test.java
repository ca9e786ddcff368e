/*
 * Runs the daisy202-to-epub3 command on a tiny DAISY 2.02 audio book written into a temporary
 * folder. It then reads entries back out of the resulting EPUB: the converted media overlay, the
 * package metadata, the navigation page link and the copied audio file. It ends with the EPUB
 * validator's verdict.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Daisy202ToEpub3Test {

	@TempDir
	Path dir;

	@Test
	void audioBookWithMediaOverlay() throws Exception {
		// The NCC links its heading to par t1 and its page number to par t2, but s1.smil below
		// holds only t1 and t3, so no par t2 exists. The nav check further down still expects the
		// page to link to text.html#c2, the id of the page span in the content file.
		Path ncc = Run.write(dir.resolve("book/ncc.html"), "<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en'><head>"
			+ "<title>Talk</title><meta name='dc:title' content='Talk'/><meta name='dc:identifier' content='d-1'/></head><body>"
			+ "<h1 id='n1'><a href='s1.smil#t1'>Talk</a></h1><span class='page-normal' id='n2'><a href='s1.smil#t2'>1</a></span></body></html>");
		Run.write(dir.resolve("book/text.html"), "<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en'><head><title>Talk</title>"
			+ "</head><body><h1 id='c1'>Talk</h1><p><span class='page-normal' id='c2'>1</span></p><p id='c3'>Hi.</p></body></html>");
		Run.write(dir.resolve("book/s1.smil"), "<smil><body><seq>"
			+ "<par id='t1'><text src='text.html#c1'/><audio src='a.mp3' clip-begin='npt=0.000s' clip-end='npt=1.500s'/></par>"
			+ "<par id='t3'><text src='text.html#c3'/><audio src='a.mp3' clip-begin='npt=1.500s' clip-end='npt=2.000s'/></par>"
			+ "</seq></body></smil>");
		Run.write(dir.resolve("book/a.mp3"), "ID3");
		Run r = Run.main("daisy202-to-epub3", "--source", ncc.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/book.epub");
		// The clip-begin value "npt=0.000s" must come out as clipBegin "0.000s". Par ids are
		// renumbered par_1 and par_2 in document order, and the content file keeps its name
		// text.html.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body>"
			+ "<par id=\"par_1\"><text src=\"text.html#c1\"/><audio src=\"a.mp3\" clipBegin=\"0.000s\" clipEnd=\"1.500s\"/></par>"
			+ "<par id=\"par_2\"><text src=\"text.html#c3\"/><audio src=\"a.mp3\" clipBegin=\"1.500s\" clipEnd=\"2.000s\"/></par>"
			+ "</body></smil>", Epubs.read(epub, "EPUB/text.smil"));
		String opf = Epubs.read(epub, "EPUB/package.opf");
		// The expected duration 0:00:02.000 is the sum of the two clips: 1.500 s plus 0.500 s.
		assertTrue(opf.contains("media-overlay=\"item_") && opf.contains("<meta property=\"media:duration\">0:00:02.000</meta>"), opf);
		assertTrue(Epubs.read(epub, "EPUB/nav.xhtml").contains("<a href=\"text.html#c2\">1</a>"));
		assertEquals("ID3", Epubs.read(epub, "EPUB/a.mp3"));
		// The standard error is appended to the failure message, so a rejection shows the
		// validator's reasons.
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}
}
