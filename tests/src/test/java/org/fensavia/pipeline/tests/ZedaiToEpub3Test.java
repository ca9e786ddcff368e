package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZedaiToEpub3Test {

	@TempDir
	Path dir;

	@Test
	void bookToEpub() throws Exception {
		Path book = Run.write(dir.resolve("in/book.xml"),
			"<document xmlns='http://www.daisy.org/ns/z3998/authoring/' xml:lang='en'>"
			+ "<head><meta property='dc:title' content='Zed'/><meta property='dc:identifier' content='zed-1'/></head>"
			+ "<body><bodymatter><section><h>One</h><p>Text.</p><pagebreak value='2'/>"
			+ "<object src='img/pic.png'><description>A dot</description></object></section></bodymatter></body></document>");
		Epubs.png(dir.resolve("in/img/pic.png"));
		Run r = Run.main("zedai-to-epub3", "--source", book.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/book.epub");
		String opf = Epubs.read(epub, "EPUB/package.opf");
		assertTrue(opf.contains(">zed-1</dc:identifier>") && opf.contains("<dc:title>Zed</dc:title>"), opf);
		assertTrue(Epubs.read(epub, "EPUB/book.xhtml").contains("<img src=\"img/pic.png\" alt=\"A dot\"/>"));
		assertTrue(Epubs.read(epub, "EPUB/nav.xhtml").contains(">One</a>"));
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}
}
