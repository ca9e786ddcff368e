/*
 * Runs dtbook-to-zedai on the sample DTBook and checks how its elements map to ZedAI: metadata as
 * meta properties, pagenum as pagebreak, em as emph, noteref and note, list, imggroup as object
 * with description, and level2 as section. The second test covers the validation option. Off and
 * report still write the output and exit 0, while abort exits 1, names the bad element in the
 * error and writes no book.xml.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtbookToZedaiTest {

	@TempDir
	Path dir;

	@Test
	void bookToZedaiWithImageAndMetadata() throws Exception {
		Path book = Dtbooks.write(dir.resolve("in"), Dtbooks.BODY);
		Run r = Run.main("dtbook-to-zedai", "--source", book.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		String z = Run.read(dir.resolve("out/book.xml"));
		assertTrue(z.contains("<meta property=\"dc:title\" content=\"Tiny\"/>") && z.contains("content=\"uid-1\""), z);
		// The DTD entity &mdash; appears as the literal dash character.
		assertTrue(z.contains("<pagebreak value=\"1\" xml:id=\"p1\"/><h>One</h>") && z.contains("<emph>here</emph>—"), z);
		assertTrue(z.contains("<noteref ref=\"n1\">1</noteref>") && z.contains("<list type=\"ordered\"><item>a</item></list>"), z);
		assertTrue(z.contains("<object src=\"img/pic.png\" xml:id=\"i1\"><description>A picture</description></object>"), z);
		assertTrue(z.contains("<note role=\"footnote\" xml:id=\"n1\">") && z.contains("<section><h>Two</h>"), z);
		assertTrue(Files.exists(dir.resolve("out/img/pic.png")));
	}

	@Test
	void validationOffReportAbort() throws Exception {
		String bad = Dtbooks.write(dir.resolve("in"), Dtbooks.INVALID).toString();
		// Each mode writes to a result directory named after it, so the outputs stay apart.
		for (String v : new String[] { "off", "report" }) {
			Run r = Run.main("dtbook-to-zedai", "--source", bad, "--result", dir.resolve(v).toString(), "--validation", v);
			assertEquals(0, r.exit, r.toString());
			assertTrue(Files.exists(dir.resolve(v + "/book.xml")));
		}
		Run abort = Run.main("dtbook-to-zedai", "--source", bad, "--result", dir.resolve("abort").toString(), "--validation", "abort");
		assertEquals(1, abort.exit, abort.toString());
		// The error must name the element, bogus, that makes the book invalid.
		assertTrue(abort.err.contains("not valid") && abort.err.contains("bogus"), abort.err);
		assertFalse(Files.exists(dir.resolve("abort/book.xml")));
	}
}
