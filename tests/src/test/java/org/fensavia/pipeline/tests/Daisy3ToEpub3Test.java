/*
 * Converts a DAISY 3 book with DTBook text, an empty navMap and one SMIL file into an EPUB 3 with
 * daisy3-to-epub3. It checks the media overlay, the XHTML content, the identifier and the
 * media-overlay link in the package. It ends by running the EPUB validator on the result.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Daisy3ToEpub3Test {

	@TempDir
	Path dir;

	@Test
	void audioBookWithMediaOverlay() throws Exception {
		// The package's unique-identifier points at the dc:Identifier with id uid, whose value
		// d3-1 must reach the EPUB package.
		Path opf = Run.write(dir.resolve("book/book.opf"), "<package xmlns='http://openebook.org/namespaces/oeb-package/1.0/' "
			+ "unique-identifier='uid'><metadata><dc-metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:Title>Three</dc:Title>"
			+ "<dc:Identifier id='uid'>d3-1</dc:Identifier><dc:Language>en</dc:Language></dc-metadata></metadata><manifest>"
			+ "<item id='ncx' href='book.ncx' media-type='application/x-dtbncx+xml'/>"
			+ "<item id='xml' href='book.xml' media-type='application/x-dtbook+xml'/>"
			+ "<item id='smil' href='s1.smil' media-type='application/smil'/><item id='a' href='a.mp3' media-type='audio/mpeg'/>"
			+ "</manifest><spine><itemref idref='smil'/></spine></package>");
		Run.write(dir.resolve("book/book.ncx"), "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><navMap/></ncx>");
		Run.write(dir.resolve("book/book.xml"), "<dtbook xmlns='http://www.daisy.org/z3986/2005/dtbook/' version='2005-3' "
			+ "xml:lang='en'><head><meta name='dc:Title' content='Three'/></head><book><bodymatter><level1><h1 id='h1'>One</h1>"
			+ "<pagenum id='pg1'>1</pagenum><p id='s1'>Hello.</p></level1></bodymatter></book></dtbook>");
		// Clip values in full clock form, such as 0:00:00.500, must become 0.500s in the overlay.
		Run.write(dir.resolve("book/s1.smil"), "<smil xmlns='http://www.w3.org/2001/SMIL20/'><body><seq>"
			+ "<par id='p1'><text src='book.xml#h1'/><audio src='a.mp3' clipBegin='0:00:00.000' clipEnd='0:00:00.500'/></par>"
			+ "<par id='p2'><text src='book.xml#s1'/><audio src='a.mp3' clipBegin='0:00:00.500' clipEnd='0:00:01.000'/></par>"
			+ "</seq></body></smil>");
		// The audio file is a few bytes of text; only its copying into the EPUB matters here.
		Run.write(dir.resolve("book/a.mp3"), "ID3");
		Run r = Run.main("daisy3-to-epub3", "--source", opf.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/book.epub");
		// The overlay is named after the DTBook, book.smil, not after s1.smil. Its text src is
		// rewritten from book.xml to book.xhtml with the element id s1 kept.
		String mo = Epubs.read(epub, "EPUB/book.smil");
		assertTrue(mo.contains("<par id=\"par_2\"><text src=\"book.xhtml#s1\"/><audio src=\"a.mp3\" clipBegin=\"0.500s\" clipEnd=\"1.000s\"/>"), mo);
		assertTrue(Epubs.read(epub, "EPUB/book.xhtml").contains("<p id=\"s1\">Hello.</p>"));
		String opf3 = Epubs.read(epub, "EPUB/package.opf");
		// The identifier is expected in a lowercase dc:identifier element.
		assertTrue(opf3.contains(">d3-1</dc:identifier>") && opf3.contains("media-overlay="), opf3);
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}
}
