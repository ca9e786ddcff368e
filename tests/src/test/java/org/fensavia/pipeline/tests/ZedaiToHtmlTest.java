package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZedaiToHtmlTest {

	@TempDir
	Path dir;

	@Test
	void bookToHtmlWithItsImage() throws Exception {
		Path book = Run.write(dir.resolve("in/book.xml"),
			"<document xmlns='http://www.daisy.org/ns/z3998/authoring/' xml:lang='en'>"
			+ "<head><meta property='dc:title' content='Tiny'/></head><body><bodymatter>"
			+ "<section><h>One</h><p>Text <emph>here</emph>.</p><list type='ordered'><item>a</item></list>"
			+ "<object src='img/pic.png'><description>A picture</description></object>"
			+ "<section><h>Two</h><p>More.</p></section></section></bodymatter></body></document>");
		Run.write(dir.resolve("in/img/pic.png"), "png");
		Run r = Run.main("zedai-to-html", "--source", book.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		String html = Run.read(dir.resolve("out/book.xhtml"));
		assertTrue(html.contains("<!DOCTYPE html>"), html);
		assertTrue(html.contains("<title>Tiny</title>"), html);
		assertTrue(html.contains("<h1>One</h1>") && html.contains("<h2>Two</h2>"), html);
		assertTrue(html.contains("<em>here</em>") && html.contains("<ol><li>a</li></ol>"), html);
		assertTrue(html.contains("<img src=\"img/pic.png\" alt=\"A picture\"/>"), html);
		assertTrue(Files.exists(dir.resolve("out/img/pic.png")));
	}
}
