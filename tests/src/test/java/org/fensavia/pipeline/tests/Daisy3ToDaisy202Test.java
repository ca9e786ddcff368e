/*
 * Builds an audio-only DAISY 3 book in a temporary folder: an NCX with a nested navPoint and one
 * page target, two SMIL files and a 2 s WAV file. It converts the book with daisy3-to-daisy202 and
 * checks the NCC, one output SMIL file and the copied audio. Finally it runs daisy202-validator on
 * the result.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Daisy3ToDaisy202Test {

	@TempDir
	Path dir;

	@Test
	void audioOnlyBook() throws Exception {
		Path in = dir.resolve("in");
		Files.createDirectories(in);
		// The silent WAV lasts 2 s, long enough for every clip below, the last of which ends at 2
		// s.
		Files.write(in.resolve("a.wav"), DaisyBooks.wav(2));
		String smil = "<smil xmlns='http://www.w3.org/2001/SMIL20/'><head/><body><seq>";
		// The clips mix full clock values such as 0:00:01.5 with timecounts such as 1.5s. All of
		// them must come out as npt seconds with three decimals.
		Run.write(in.resolve("s1.smil"), smil + "<par id='p1'><audio src='a.wav' clipBegin='0:00:00' clipEnd='0:00:01'/></par></seq></body></smil>");
		Run.write(in.resolve("s2.smil"), smil + "<par id='p2'><audio src='a.wav' clipBegin='0:00:01' clipEnd='0:00:01.5'/></par>"
			+ "<par id='p3'><audio src='a.wav' clipBegin='1.5s' clipEnd='2s'/></par></seq></body></smil>");
		// n2 is nested inside n1, so it becomes an h2. The page target's clip is p3, from 1.5 to 2
		// s.
		Run.write(in.resolve("book.ncx"), "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><head/><docTitle><text>Three</text></docTitle>"
			+ "<navMap><navPoint id='n1' playOrder='1'><navLabel><text>One</text></navLabel><content src='s1.smil#p1'/>"
			+ "<navPoint id='n2' playOrder='2'><navLabel><text>Part</text></navLabel><content src='s2.smil#p2'/></navPoint></navPoint></navMap>"
			+ "<pageList><pageTarget id='pg' type='normal' value='1' playOrder='3'><navLabel><text>1</text></navLabel><content src='s2.smil#p3'/>"
			+ "</pageTarget></pageList></ncx>");
		Path opf = Run.write(in.resolve("book.opf"), DaisyBooks.opf("ANSI/NISO Z39.86-2005", "audioNCX",
			"<item id='ncx' href='book.ncx' media-type='application/x-dtbncx+xml'/><item id='s1' href='s1.smil' media-type='application/smil'/>"
			+ "<item id='s2' href='s2.smil' media-type='application/smil'/><item id='a' href='a.wav' media-type='audio/x-wav'/>",
			"<itemref idref='s1'/><itemref idref='s2'/>").replace("<dc:Title>", "<dc:Language>en</dc:Language><dc:Title>"));
		Run r = Run.main("daisy3-to-daisy202", "--source", opf.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path out = dir.resolve("out");
		String ncc = Run.read(out.resolve("ncc.html")), s3 = Run.read(out.resolve("s3.smil"));
		// A title h1 is expected first, linking to s1.smil, so the input's headings shift to
		// output s2.smil and s3.smil. The total time 00:00:02 is the sum of the clips: 1 + 0.5 +
		// 0.5 s.
		assertTrue(ncc.contains("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">")
			&& ncc.matches("(?s).*<body><h1 id=\"[^\"]+\" class=\"title\"><a href=\"s1.smil#[^\"]+\">Three</a></h1><h1 id=\"n1\"><a href=\"s2.smil#.*")
			&& ncc.contains("<h2 id=\"n2\"><a href=\"s3.smil#")
			&& ncc.contains("<span id=\"pg\" class=\"page-normal\">") && ncc.contains("content=\"audioNcc\"")
			&& ncc.contains("ncc:totalTime\" content=\"00:00:02\""), ncc);
		// The page's clip lives in s3.smil, and its text points back to the NCC span pg. The
		// expected elapsed time of 00:00:01 before s3.smil equals the length of p1's clip.
		assertTrue(s3.contains("<text src=\"ncc.html#pg\"") && s3.contains("clip-begin=\"npt=1.500s\" clip-end=\"npt=2.000s\"")
			&& s3.contains("ncc:totalElapsedTime\" content=\"00:00:01\""), s3);
		assertTrue(Files.exists(out.resolve("a.wav")));
		assertTrue(Run.main("daisy202-validator", "--source", out.resolve("ncc.html").toString()).out.contains("valid=\"true\""));
	}
}
