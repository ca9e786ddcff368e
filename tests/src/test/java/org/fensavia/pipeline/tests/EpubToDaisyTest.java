package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EpubToDaisyTest {

	@TempDir
	Path dir;

	@Test
	void epub2ToBothDaisyBooks() throws Exception {
		Path epub = Epubs.zip(dir.resolve("in/book.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", "<package xmlns='http://www.idpf.org/2007/opf' version='2.0' unique-identifier='uid'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:identifier id='uid'>e2</dc:identifier><dc:title>Two</dc:title>"
				+ "<dc:language>en</dc:language></metadata><manifest><item id='t' href='t.xhtml' media-type='application/xhtml+xml'/></manifest>"
				+ "<spine><itemref idref='t'/></spine></package>",
			"EPUB/t.xhtml", "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>Two</title></head><body><h1 id='h'>Only</h1><p>Text.</p></body></html>");
		Run r = Run.main("epub-to-daisy", "--source", epub.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		assertTrue(Run.read(dir.resolve("out/daisy202/ncc.html")).contains(">Only</a></h1>"));
		assertTrue(Files.exists(dir.resolve("out/daisy202/t.html")));
		assertTrue(Run.read(dir.resolve("out/daisy3/t.xml")).contains("<h1 id=\"h\" smilref=\"mo2.smil#p_h\">Only</h1>"));
		assertTrue(Run.read(dir.resolve("out/daisy3/t.opf")).contains("<dc:Identifier id=\"uid\">e2</dc:Identifier>"));
	}
}
