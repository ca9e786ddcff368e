/*
 * Runs the px:html-to-pef step directly through the XProc engine. It uses a pipeline document,
 * written to the temporary folder, that imports the step's library by URI and sets a page of 20
 * cells by 5 rows. Run.main() with no arguments is called first. The engine is the first
 * XProcEngine that the program's ServiceLoader finds. The resulting PEF is flattened into one line
 * and matched against literal braille row strings.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.xproc.XProcEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** px:html-to-pef, a step of other scripts, run in a pipeline of its own by the program's engine. */
class HtmlToPefTest {

	@TempDir
	Path dir;

	@Test
	void htmlStyledByTheEmbossedStylesheetToPages() throws Exception {
		Path xpl = Run.write(dir.resolve("t.xpl"), "<p:declare-step xmlns:p='http://www.w3.org/ns/xproc'"
			+ " xmlns:px='http://www.fensavia.org/ns/pipeline/xproc' version='1.0'><p:input port='source'/><p:output port='result'/>"
			+ "<p:import href='http://www.fensavia.org/pipeline/modules/braille/html-to-pef/library.xpl'/>"
			+ "<px:html-to-pef page-width='20' page-height='5'/></p:declare-step>");
		Path html = Run.write(dir.resolve("in.xhtml"), "<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en'><head><title>T</title></head>"
			+ "<body><h1>A Title</h1><p>First paragraph of some length.</p><p style='display: none'>hidden</p>"
			+ "<ul><li>one</li></ul><hr/></body></html>");
		Run.main();
		XProcEngine engine = ServiceLoader.load(XProcEngine.class).iterator().next();
		// The source port gets a list of one document URI and no options are passed; the first
		// node on the result port is the PEF.
		XdmNode pef = engine.run(xpl.toUri().toURL(), Map.of("source", List.of(html.toUri().toString())), Map.of()).get("result").get(0);
		// Removing each newline together with the whitespace around it joins the serialized
		// elements, so a row and its neighbours can be matched as one string.
		String s = pef.toString().replaceAll("\\s*\n\\s*", "");
		// The page is checked to be 20 columns by 5 rows. Its second row is empty, and the
		// paragraph and list lines start with two blank cells.
		assertTrue(s.contains("<section cols=\"20\" rows=\"5\"><page><row>⠠⠁⠀⠠⠞⠊⠞⠇⠑</row><row/><row>⠀⠀⠠⠋⠊⠗⠎⠞⠀⠏⠁⠗⠁⠛⠗⠁⠏⠓</row>"), s);
		// The list item ends the first page, and the rule fills a whole 20-cell row at the top of
		// the next page.
		assertTrue(s.contains("<row>⠀⠀⠕⠝⠑</row></page><page><row>⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒⠒</row>"), s);
		assertEquals(-1, s.indexOf("⠓⠊⠙⠙⠑⠝"), s);
	}
}
