/*
 * Converts an EPUB 3 with a media overlay to DAISY 3. It checks the DTBook headings and page
 * numbers, a SMIL file that pairs text references with the overlay's audio clips written as clock
 * values, the NCX, and the copied audio. A second test runs on an EPUB holding only a container:
 * validation set to abort rejects it with exit 1, and an unknown validation value gives exit 2.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Epub3ToDaisy3Test {

	@TempDir
	Path dir;

	@Test
	void mediaOverlayBecomesTheAudio() throws Exception {
		Path epub = DaisyBooks.epub3(dir.resolve("in/book.epub"), true);
		Run r = Run.main("epub3-to-daisy3", "--source", epub.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path out = dir.resolve("out");
		String dtbook = Run.read(out.resolve("c1.xml")), smil = Run.read(out.resolve("mo2.smil"));
		assertTrue(dtbook.contains("<h2 id=\"h2\"") && dtbook.contains("<pagenum page=\"normal\" id=\"pg1\"") && !dtbook.contains("toc"), dtbook);
		// Clip times are written as h:mm:ss.fff, so 0:00:01.000 to 0:00:02.000 is a one-second
		// clip that starts at 1 s.
		assertTrue(smil.contains("src=\"c1.xml#p1\"/><audio src=\"a.mp3\" clipBegin=\"0:00:01.000\" clipEnd=\"0:00:02.000\"/>"), smil);
		assertTrue(Run.read(out.resolve("c1.ncx")).contains("<text>Two</text>") && Files.exists(out.resolve("a.mp3")));
	}

	@Test
	void abortsOnAnInvalidEpub() throws Exception {
		// The zip holds only the container, with no package document, so it cannot be a valid
		// EPUB.
		Path epub = Epubs.zip(dir.resolve("bad.epub"), "META-INF/container.xml", Epubs.CONTAINER);
		Run r = Run.main("epub3-to-daisy3", "--source", epub.toString(), "--result", dir.resolve("out").toString(), "--validation", "abort");
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.err.contains("The EPUB is not valid"), r.err);
		// maybe is not a validation value, and the run ends with exit code 2.
		assertEquals(2, Run.main("epub3-to-daisy3", "--source", epub.toString(), "--result", "x", "--validation", "maybe").exit);
	}
}
