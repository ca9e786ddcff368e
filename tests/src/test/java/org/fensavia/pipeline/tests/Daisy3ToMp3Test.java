/*
 * Runs daisy3-to-mp3 on a DAISY 3 counterpart of the book in Daisy202ToMp3Test, with the same
 * audio, clips and headings. It expects the same file names and lengths, reusing that class's
 * audio, mp3s and assertMp3s helpers. The default folder depth and a folder depth of 2 are both
 * checked within one test.
 */
package org.fensavia.pipeline.tests;

import static org.fensavia.pipeline.tests.Daisy202ToMp3Test.assertMp3s;
import static org.fensavia.pipeline.tests.Daisy202ToMp3Test.mp3s;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Daisy3ToMp3Test {

	@TempDir
	Path dir;

	/**
	 * Wraps the given pars in a SMIL 2.0 document whose root seq has the id r.
	 */
	static String smil(String pars) {
		return "<smil xmlns='http://www.w3.org/2001/SMIL20/'><head/><body><seq id='r'>" + pars + "</seq></body></smil>";
	}

	@Test
	void navPointsToFoldersOfMp3Files() throws Throwable {
		Daisy202ToMp3Test.audio(dir.resolve("in"));
		// The clips use several clock forms: full clock values, a timecount with "s", the partial
		// clock 00:00.100 and, in s2.smil, bare numbers. Every form must give the same lengths as
		// the DAISY 2.02 test.
		Run.write(dir.resolve("in/s1.smil"), smil("<par id='p1'><text src='b.xml#x'/><audio src='a.wav' clipBegin='0:00:00' clipEnd='0:00:00.500'/></par>"
			+ "<par id='p2'><text src='b.xml#x'/><seq><audio src='a.wav' clipBegin='1.2s' clipEnd='1.7s'/>"
			+ "<audio src='b.mp3' clipBegin='00:00.100' clipEnd='00:00.600'/></seq></par>"));
		// The third navPoint targets the text id t rather than the par id p.
		Run.write(dir.resolve("in/s2.smil"), smil("<par id='p'><text id='t' src='b.xml#x'/><audio src='b.mp3' clipBegin='0.25' clipEnd='1'/></par>"));
		Run.write(dir.resolve("in/book.ncx"), "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><head/><docTitle><text>Tiny</text></docTitle><navMap>"
			+ "<navPoint id='n1' playOrder='1'><navLabel><text>Chapter One</text></navLabel><content src='s1.smil#p1'/>"
			+ "<navPoint id='n2' playOrder='2'><navLabel><text>Section A</text></navLabel><content src='s1.smil#p2'/></navPoint></navPoint>"
			+ "<navPoint id='n3' playOrder='3'><navLabel><text>Chapter Two</text></navLabel><content src='s2.smil#t'/></navPoint></navMap></ncx>");
		// The package has no metadata; only the manifest and the spine order s1 then s2 are given.
		Path opf = Run.write(dir.resolve("in/book.opf"), "<package xmlns='http://openebook.org/namespaces/oeb-package/1.0/'><manifest>"
			+ "<item id='ncx' href='book.ncx' media-type='application/x-dtbncx+xml'/><item id='s1' href='s1.smil' media-type='application/smil'/>"
			+ "<item id='s2' href='s2.smil' media-type='application/smil'/></manifest><spine><itemref idref='s1'/><itemref idref='s2'/></spine></package>");
		Run r = Run.main("daisy3-to-mp3", "--source", opf.toString(), "--result", dir.resolve("out1").toString());
		assertEquals(0, r.exit, r.toString());
		assertMp3s(mp3s(dir.resolve("out1")), "01_Chapter_One/01_Chapter_One.mp3", 0.5, "01_Chapter_One/02_Section_A.mp3", 1.0,
		           "02_Chapter_Two/01_Chapter_Two.mp3", 0.75);
		// The second run writes to out2, so the first run's files stay untouched and cannot be
		// counted again.
		r = Run.main("daisy3-to-mp3", "--source", opf.toString(), "--result", dir.resolve("out2").toString(), "--folder-depth", "2");
		assertEquals(0, r.exit, r.toString());
		assertMp3s(mp3s(dir.resolve("out2")), "01_Chapter_One/01_Chapter_One.mp3", 0.5, "01_Chapter_One/02_Section_A/01_Section_A.mp3", 1.0,
		           "02_Chapter_Two/01_Chapter_Two.mp3", 0.75);
	}
}
