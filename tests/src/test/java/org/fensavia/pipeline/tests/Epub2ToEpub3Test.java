/*
 * Builds small EPUB 2 packages with Epubs.zip and runs the epub2-to-epub3 script on them. The
 * upgrade test checks that the package becomes version 3.0, loses its NCX and the opf:role
 * attribute, and gains a nav document built from the NCX's nested navPoints. It also checks that
 * the XHTML 1.1 chapter is rewritten with a meta charset, abbr in place of acronym and the
 * no-break space as a character. Without an NCX, the navigation comes from the chapters' headings.
 * With validation set to abort, an invalid input writes no result. Each upgraded book must pass
 * Epubs.validate.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Epub2ToEpub3Test {

	@TempDir
	Path dir;

	/**
	 * Writes an EPUB 2 with a container, an OPF whose spine names the NCX as its toc, an NCX with
	 * a navPoint for c1.html that holds a nested one for c1.html#a, and c1.html, which wraps the
	 * chapter markup in the XHTML 1.1 doctype. The chapter is inserted as is, so it may use
	 * entities of that DTD such as &nbsp;.
	 */
	static Path epub2(Path file, String chapter) throws Exception {
		return Epubs.zip(file, "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", "<package xmlns='http://www.idpf.org/2007/opf' version='2.0' unique-identifier='id'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/' xmlns:opf='http://www.idpf.org/2007/opf'>"
				+ "<dc:title>Old</dc:title><dc:creator opf:role='aut'>W</dc:creator><dc:language>en</dc:language>"
				+ "<dc:identifier id='id' opf:scheme='URI'>urn:x:old</dc:identifier></metadata><manifest>"
				+ "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
				+ "<item id='c1' href='c1.html' media-type='application/xhtml+xml'/></manifest>"
				+ "<spine toc='ncx'><itemref idref='c1'/></spine></package>",
			"EPUB/toc.ncx", "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><head>"
				+ "<meta name='dtb:uid' content='urn:x:old'/></head><docTitle><text>Old</text></docTitle><navMap>"
				+ "<navPoint id='n1' playOrder='1'><navLabel><text>One</text></navLabel><content src='c1.html'/>"
				+ "<navPoint id='n2' playOrder='2'><navLabel><text>One A</text></navLabel><content src='c1.html#a'/></navPoint>"
				+ "</navPoint></navMap></ncx>",
			"EPUB/c1.html", "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1//EN' 'http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd'>"
				+ "<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en'><head><meta http-equiv='Content-Type' "
				+ "content='application/xhtml+xml; charset=utf-8'/><title>One</title></head><body>" + chapter + "</body></html>");
	}

	@Test
	void upgrade() throws Exception {
		// The h2 with id a is the target of the nested navPoint. The &nbsp; entity is defined only
		// by the XHTML DTD, not by XML itself.
		Path in = epub2(dir.resolve("in/old.epub"), "<h1>One</h1><p>An <acronym title='x'>X</acronym>&nbsp;here.</p><h2 id='a'>One A</h2>");
		Run r = Run.main("epub2-to-epub3", "--source", in.toString(), "--result", dir.resolve("out").toString(),
			"--validation", "report");
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/old.epub");
		String opf = Epubs.read(epub, "EPUB/package.opf");
		// The creator keeps its text, but the EPUB 2 opf:role attribute is dropped.
		assertTrue(opf.contains("version=\"3.0\"") && opf.contains("<dc:creator>W</dc:creator>") && !opf.contains("toc.ncx"), opf);
		assertTrue(opf.contains("href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\""), opf);
		// The nesting of the NCX navPoints carries over as an ol inside the first li.
		assertTrue(Epubs.read(epub, "EPUB/nav.xhtml").contains(
			"<li><a href=\"c1.html\">One</a><ol><li><a href=\"c1.html#a\">One A</a></li></ol></li>"));
		String c1 = Epubs.read(epub, "EPUB/c1.html");
		// The http-equiv meta becomes a meta charset, acronym becomes abbr with its title, and the
		// entity becomes the U+00A0 character.
		assertTrue(c1.contains("<meta charset=\"UTF-8\"/>") && c1.contains("<abbr title=\"x\">X</abbr>\u00a0here"), c1);
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}

	@Test
	void twoChaptersWithoutNcx() throws Exception {
		// This chapter has no doctype, and the package has no NCX and no toc attribute on its
		// spine. Every page has the title C, so the nav text One and Two can only come from the h1
		// headings.
		String chapter = "<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en'><head><title>C</title></head><body><h1>N</h1></body></html>";
		Path in = Epubs.zip(dir.resolve("in/two.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", "<package xmlns='http://www.idpf.org/2007/opf' version='2.0' unique-identifier='id'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:title>Two</dc:title><dc:language>en</dc:language>"
				+ "<dc:identifier id='id'>urn:x:two</dc:identifier></metadata><manifest>"
				+ "<item id='c1' href='c1.html' media-type='application/xhtml+xml'/><item id='c2' href='c2.html' media-type='application/xhtml+xml'/>"
				+ "</manifest><spine><itemref idref='c1'/><itemref idref='c2'/></spine></package>",
			"EPUB/c1.html", chapter.replace("N", "One"), "EPUB/c2.html", chapter.replace("N", "Two"));
		Run r = Run.main("epub2-to-epub3", "--source", in.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/two.epub");
		String nav = Epubs.read(epub, "EPUB/nav.xhtml");
		assertTrue(nav.contains("<a href=\"c1.html\">One</a>") && nav.contains("<a href=\"c2.html\">Two</a>"), nav);
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}

	@Test
	void abortStopsOnAnInvalidEpub() throws Exception {
		// center is not part of XHTML 1.1, which makes this input invalid.
		Path in = epub2(dir.resolve("in/bad.epub"), "<h1>One</h1><center>x</center>");
		Run r = Run.main("epub2-to-epub3", "--source", in.toString(), "--result", dir.resolve("out").toString(),
			"--validation", "abort");
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.err.contains("The input EPUB is not valid"), r.err);
		// Aborting must leave no output EPUB.
		assertTrue(!Files.exists(dir.resolve("out/bad.epub")));
	}
}
