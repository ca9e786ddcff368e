/*
 * Converts an EPUB 3 from DaisyBooks.epub3 to DAISY 2.02 twice, once without and once with a media
 * overlay, each time into its own directory. It checks the NCC identifier, heading and page link,
 * the multimedia type, the SMIL text reference and an audio clip that must appear only with the
 * overlay, the page number span in the content, and that daisy202-validator reports the result as
 * valid.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Epub3ToDaisy202Test {

	@TempDir
	Path dir;

	@Test
	void textBookAndAudioBook() throws Exception {
		// The flag appears in the input and output paths, for example inFalse and outtrue are
		// avoided by using in+overlay, so the two runs never share files.
		for (boolean overlay : new boolean[] { false, true }) {
			Path out = dir.resolve("out" + overlay);
			Run r = Run.main("epub3-to-daisy202", "--source", DaisyBooks.epub3(dir.resolve("in" + overlay + "/book.epub"), overlay).toString(),
				"--result", out.toString());
			assertEquals(0, r.exit, r.toString());
			String ncc = Run.read(out.resolve("ncc.html")), s2 = Run.read(out.resolve("s2.smil"));
			// Without an overlay the NCC must say textNcc, and with one it must say audioFullText.
			assertTrue(ncc.contains("<meta name=\"dc:identifier\" content=\"e3\"/>") && ncc.contains(">Part</a></h2>")
				&& ncc.contains("class=\"page-normal\"><a href=\"s2.smil#") && ncc.contains(overlay ? "audioFullText" : "textNcc"), ncc);
			// == binds tighter than &&, so the clip check must equal overlay: the clip must be
			// present with the overlay and absent without it.
			assertTrue(s2.contains("<text src=\"c1.html#p1\"") && s2.contains("clip-begin=\"npt=1.000s\"") == overlay, s2);
			assertTrue(Run.read(out.resolve("c1.html")).contains("<span class=\"page-normal\" id=\"pg1\">1</span>"));
			assertTrue(Run.main("daisy202-validator", "--source", out.resolve("ncc.html").toString()).out.contains("valid=\"true\""));
		}
	}
}
