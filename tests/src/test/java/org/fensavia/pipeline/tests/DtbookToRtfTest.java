/*
 * Converts the sample DTBook to RTF and checks the raw control words. These include the info group
 * built from the title and creator metadata, the level-one heading style, italics for em, the em
 * dash as a Unicode escape, the footnote inline where it is referenced, the list, a table row, and
 * the picture replaced by its alt text in brackets.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtbookToRtfTest {

	@TempDir
	Path dir;

	@Test
	void bookToRtf() throws Exception {
		Path book = Dtbooks.write(dir.resolve("in"), Dtbooks.BODY);
		Run r = Run.main("dtbook-to-rtf", "--source", book.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		String rtf = Run.read(dir.resolve("out/book.rtf"));
		assertTrue(rtf.startsWith("{\\rtf1\\ansi") && rtf.trim().endsWith("}") && rtf.contains("{\\info{\\title Tiny}{\\author Ann}}"), rtf);
		assertTrue(rtf.contains("\\s1\\outlinelevel0\\sb240\\sa120\\keepn\\b\\fs36 One\\par"), rtf);
		assertTrue(rtf.contains("Text {\\i here}\\u8212?a note{\\super\\chftn}{\\footnote\\pard\\plain\\fs20 {\\super\\chftn} Note.}."), rtf);
		assertTrue(rtf.contains("1.\\tab a\\par") && rtf.contains("\\intbl x\\cell") && rtf.contains("\\row"), rtf);
		// Note. must not also appear as a paragraph of its own, so the note is written only as a
		// footnote.
		assertTrue(rtf.contains("[A picture]") && rtf.contains("\\fs18 1\\par") && !rtf.contains("Note.\\par"), rtf);
	}
}
