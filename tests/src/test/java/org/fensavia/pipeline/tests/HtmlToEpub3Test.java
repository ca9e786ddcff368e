/*
 * Runs the html-to-epub3 script and opens the resulting EPUB to check its zip layout, package,
 * navigation and copied images, then passes the book to the epub3-validator through
 * Epubs.validate. One test converts a single page with nested headings, an image and a page break.
 * The other converts two files, both named index.xhtml, from different folders and checks that the
 * folders keep them apart. The output file is named after the source file: book.epub or
 * index.epub.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlToEpub3Test {

	@TempDir
	Path dir;

	@Test
	void bookWithHeadingsImageAndPageBreak() throws Exception {
		// The epub namespace is declared on html so that the pagebreak span's type is in it. The
		// image the page refers to is written on the next line, before the run.
		Path html = Run.write(dir.resolve("in/book.html"),
			"<html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops' lang='en'>"
			+ "<head><title>Tiny</title><meta name='author' content='A. Writer'/></head><body>"
			+ "<h1>One</h1><p>Text.</p><img src='img/pic.png' alt='A dot'/><span epub:type='pagebreak' title='2'/>"
			+ "<h2>One A</h2><h1>Two</h1><p>End.</p></body></html>");
		Epubs.png(dir.resolve("in/img/pic.png"));
		Run r = Run.main("html-to-epub3", "--source", html.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/book.epub");
		List<ZipEntry> entries = Epubs.entries(epub);
		// The first entry must be mimetype, stored without compression, as Epubs.zip also writes
		// it.
		assertEquals("mimetype", entries.get(0).getName());
		assertEquals(ZipEntry.STORED, entries.get(0).getMethod());
		assertEquals("application/epub+zip", Epubs.read(epub, "mimetype"));
		assertTrue(Epubs.read(epub, "META-INF/container.xml").contains("full-path=\"EPUB/package.opf\""));
		String opf = Epubs.read(epub, "EPUB/package.opf");
		// The title comes from the head title, and the creator from the author meta.
		assertTrue(opf.contains("<dc:title>Tiny</dc:title>") && opf.contains("<dc:creator>A. Writer</dc:creator>"), opf);
		assertTrue(opf.contains("href=\"img/pic.png\" media-type=\"image/png\"") && opf.contains("properties=\"nav\""), opf);
		// The generated fragment ids are removed before comparing, so only the nesting is checked:
		// One A, an h2, sits in an inner list under the first h1.
		String nav = Epubs.read(epub, "EPUB/nav.xhtml").replaceAll("#[^\"]*", "");
		assertTrue(nav.contains("<li><a href=\"book.xhtml\">One</a><ol><li><a href=\"book.xhtml\">One A</a></li></ol></li>"
			+ "<li><a href=\"book.xhtml\">Two</a></li>"), nav);
		// A page-list nav is written, with a link labelled by the page break's title 2.
		assertTrue(nav.contains("epub:type=\"page-list\"") && nav.contains(">2</a>"), nav);
		assertTrue(Epubs.read(epub, "EPUB/img/pic.png") != null);
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}

	@Test
	void twoDocumentsOfOneNameKeepTheirOwnNamesAndImages() throws Exception {
		// Each folder, a and b, gets its own index.xhtml and its own pic.png under the same names.
		for (String d : new String[] {"a", "b"}) {
			Run.write(dir.resolve("in/" + d + "/index.xhtml"), "<html xmlns='http://www.w3.org/1999/xhtml' lang='en'>"
				+ "<head><title>" + d + "</title></head><body><h1>Chapter " + d + "</h1><img src='pic.png' alt='" + d + "'/></body></html>");
			Epubs.png(dir.resolve("in/" + d + "/pic.png"));
		}
		Run r = Run.main("html-to-epub3", "--source", dir.resolve("in/a/index.xhtml").toString(),
			"--source", dir.resolve("in/b/index.xhtml").toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/index.epub");
		// Each document goes into the EPUB folder under the name of its source folder.
		assertTrue(Epubs.read(epub, "EPUB/a/index.xhtml").contains("Chapter a"));
		assertTrue(Epubs.read(epub, "EPUB/b/index.xhtml").contains("Chapter b"));
		String opf = Epubs.read(epub, "EPUB/package.opf");
		// The images keep their folders too, so the two pic.png files are declared as separate
		// items.
		assertTrue(opf.contains("href=\"a/pic.png\"") && opf.contains("href=\"b/pic.png\""), opf);
		String nav = Epubs.read(epub, "EPUB/nav.xhtml");
		assertTrue(nav.contains("a/index.xhtml#") && nav.contains("b/index.xhtml#"), nav);
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}
}
