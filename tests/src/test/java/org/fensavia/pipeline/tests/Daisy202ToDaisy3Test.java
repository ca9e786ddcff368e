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

	@Test
	void audioOnlyBookIsAudioNcx() throws Exception {
		Path in = dir.resolve("in");
		Files.createDirectories(in);
		Files.write(in.resolve("a1.wav"), DaisyBooks.wav(1));
		Run.write(in.resolve("s1.smil"), DaisyBooks.smil202(DaisyBooks.par202("p1", "n1", "a1.wav", "0s", "1s")).replace("content.html", "ncc.html"));
		Path ncc = Run.write(in.resolve("ncc.html"), "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>Tiny</title>"
			+ "<meta name='dc:title' content='Tiny'/><meta name='ncc:multimediaType' content='audioNcc'/></head>"
			+ "<body><h1 class='title' id='n1'><a href='s1.smil#tp1'>Tiny</a></h1></body></html>");
		Run r = Run.main("daisy202-to-daisy3", "--source", ncc.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		String opf = Run.read(dir.resolve("out/ncc.opf"));
		assertTrue(opf.contains("<meta name=\"dtb:multimediaType\" content=\"audioNCX\"/>"), opf);
	}
}
