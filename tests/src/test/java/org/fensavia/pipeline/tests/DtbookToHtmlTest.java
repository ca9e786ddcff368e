/*
 * Converts the sample DTBook to HTML with dtbook-to-html and checks several parts of the output:
 * the doctype and title, headings that become h1 and h2 by their level, the ordered list, the
 * imggroup turned into an img with a figcaption, and the picture copied next to the output. A
 * second run, on a book with an unknown element and validation set to abort, must exit with 1.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtbookToHtmlTest {

	@TempDir
	Path dir;

	@Test
	void bookToHtmlThroughZedai() throws Exception {
		// Dtbooks.write also writes in/img/pic.png, which the conversion must carry into out/img.
		Path book = Dtbooks.write(dir.resolve("in"), Dtbooks.BODY);
		Run r = Run.main("dtbook-to-html", "--source", book.toString(), "--result", dir.resolve("out").toString(),
		                 "--validation", "abort");
		assertEquals(0, r.exit, r.toString());
		// The output name comes from the input, so book.xml gives book.xhtml.
		String html = Run.read(dir.resolve("out/book.xhtml"));
		assertTrue(html.contains("<!DOCTYPE html>") && html.contains("<title>Tiny</title>"), html);
		assertTrue(html.contains("<h1>One</h1>") && html.contains("<h2>Two</h2>") && html.contains("<ol><li>a</li></ol>"), html);
		assertTrue(html.contains("<img src=\"img/pic.png\" alt=\"A picture\" id=\"i1\"/><figcaption>Pic</figcaption>"), html);
		assertTrue(Files.exists(dir.resolve("out/img/pic.png")));
		// The invalid book goes to its own directory and result folder, so the first output is
		// untouched.
		Path bad = Dtbooks.write(dir.resolve("bad"), Dtbooks.INVALID);
		Run abort = Run.main("dtbook-to-html", "--source", bad.toString(), "--result", dir.resolve("out2").toString(),
		                     "--validation", "abort");
		assertEquals(1, abort.exit, abort.toString());
	}
}
