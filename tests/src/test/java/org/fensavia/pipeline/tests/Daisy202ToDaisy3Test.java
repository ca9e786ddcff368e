package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Daisy202ToDaisy3Test {

	@TempDir
	Path dir;

	@Test
	void fullTextAudioBook() throws Exception {
		Path ncc = DaisyBooks.daisy202(dir.resolve("in"));
		Run r = Run.main("daisy202-to-daisy3", "--source", ncc.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path out = dir.resolve("out");
		String dtbook = Run.read(out.resolve("content.xml")), smil = Run.read(out.resolve("mo3.smil"));
		assertTrue(dtbook.contains("<meta name=\"dtb:uid\" content=\"t202\"/>") && dtbook.contains("<h1 id=\"c2\" smilref=\"mo3.smil#p_c2\">One</h1>")
			&& dtbook.contains("<pagenum page=\"normal\" id=\"c4\""), dtbook);
		assertTrue(smil.contains("<text id=\"t_c3\" src=\"content.xml#c3\"/><audio src=\"a2.wav\" clipBegin=\"0:00:00.500\" clipEnd=\"0:00:01.500\"/>"), smil);
		assertTrue(Run.read(out.resolve("content.opf")).contains("content=\"audioFullText\""));
		assertTrue(Files.exists(out.resolve("a1.wav")) && Files.exists(out.resolve("a2.wav")));
	}
}
