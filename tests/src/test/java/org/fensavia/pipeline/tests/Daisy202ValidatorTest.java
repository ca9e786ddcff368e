/*
 * Runs daisy202-validator on the book from DaisyBooks.daisy202 and on broken copies of it. The
 * validator exits with 0 even for a broken book, and it reports valid="false" and each d:error in
 * its output.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Daisy202ValidatorTest {

	@TempDir
	Path dir;

	@Test
	void passesAGoodBook() throws Exception {
		Run r = Run.main("daisy202-validator", "--source", DaisyBooks.daisy202(dir).toString());
		assertEquals(0, r.exit, r.toString());
		assertTrue(r.out.contains("valid=\"true\"") && !r.out.contains("d:error"), r.out);
	}

	@Test
	void reportsMissingFilesBadClockValuesAndSchemaErrors() throws Exception {
		Path ncc = DaisyBooks.daisy202(dir);
		// s1.smil is linked from the NCC, and a1.wav is still used by the rewritten s2.smil. Both
		// must be reported as missing.
		Files.delete(dir.resolve("s1.smil"));
		Files.delete(dir.resolve("a1.wav"));
		Run.write(dir.resolve("s2.smil"), DaisyBooks.smil202(DaisyBooks.par202("p2", "c2", "a1.wav", "0s", "0:99")
			+ "<par id='p4'><audio src='a1.wav'/></par>"));
		Run r = Run.main("daisy202-validator", "--source", ncc.toString());
		assertEquals(0, r.exit, r.toString());
		assertTrue(r.out.contains("valid=\"false\""), r.out);
		assertTrue(r.out.contains("s1.smil</d:error>") && r.out.contains("a1.wav</d:error>"), r.out);
		assertTrue(r.out.contains("bad clock value: clip-end=\"npt=0:99\""), r.out);
		assertTrue(r.out.contains("no element with the id of the link s2.smil#tp4"), r.out);
		assertTrue(r.out.contains("line=\"1\"") && r.out.contains("missing required element \"text\""), r.out);
	}

	@Test
	void reportsSmilLinksWithoutTargetAndEmptyTitle() throws Exception {
		Path ncc = DaisyBooks.daisy202(dir);
		// The text link targets c_zzz, which content.html does not contain.
		Run.write(dir.resolve("s1.smil"), DaisyBooks.smil202(DaisyBooks.par202("p1", "c_zzz", "a1.wav", "0s", "1s")));
		// Blanking the dc:title content must give an "empty metadata" report.
		Run.write(ncc, Files.readString(ncc).replace("content='Tiny'", "content=''"));
		Run r = Run.main("daisy202-validator", "--source", ncc.toString());
		assertEquals(0, r.exit, r.toString());
		assertTrue(r.out.contains("valid=\"false\""), r.out);
		assertTrue(r.out.contains("s1.smil\">no element with the id of the link content.html#c_zzz"), r.out);
		assertTrue(r.out.contains("empty metadata: dc:title"), r.out);
	}
}
