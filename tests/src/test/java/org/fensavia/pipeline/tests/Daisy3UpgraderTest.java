/*
 * Builds DAISY 3 books in the 2002 format and upgrades them with daisy3-upgrader. The first test
 * checks that the package, NCX, SMIL and DTBook move to their 2005 namespaces, versions, media
 * types and metadata, and that the audio file is copied. The second test checks that the NCX gets
 * xml:lang, playOrder values and a pageList built from a page navList.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Daisy3UpgraderTest {

	@TempDir
	Path dir;

	@Test
	void upgrades2002To2005() throws Exception {
		Path in = dir.resolve("in");
		Files.createDirectories(in);
		Files.write(in.resolve("a.wav"), DaisyBooks.wav(1));
		// The 2002 NCX has the old doctype and no namespace.
		Run.write(in.resolve("book.ncx"), "<!DOCTYPE ncx PUBLIC '-//NISO//DTD ncx v1.1.0//EN' 'http://www.loc.gov/nls/z3986/v100/ncx110.dtd'>"
			+ "<ncx version='1.1.0'><head/><docTitle><text>Three</text></docTitle><navMap><navPoint id='n' playOrder='1'>"
			+ "<navLabel><text>One</text></navLabel><content src='s.smil#p'/></navPoint></navMap></ncx>");
		Run.write(in.resolve("s.smil"), "<smil version='1.1.0'><head/><body><seq><par id='p'><text src='book.xml#h'/>"
			+ "<audio src='a.wav' clipBegin='0:00:00' clipEnd='0:00:01'/></par></seq></body></smil>");
		Run.write(in.resolve("book.xml"), "<dtbook version='1.1.0'><head/><book><bodymatter><level1><h1 id='h'>One</h1></level1></bodymatter></book></dtbook>");
		// Both the NCX and the DTBook are listed as text/xml and must come out with their own
		// media types. With audioFullText, WAV audio and XML text, dtb:multimediaContent is
		// expected to be "audio,text".
		Path opf = Run.write(in.resolve("book.opf"), DaisyBooks.opf("ANSI/NISO Z39.86-2002", "audioFullText",
			"<item id='ncx' href='book.ncx' media-type='text/xml'/><item id='x' href='book.xml' media-type='text/xml'/>"
			+ "<item id='s' href='s.smil' media-type='application/smil'/><item id='a' href='a.wav' media-type='audio/x-wav'/>", "<itemref idref='s'/>"));
		Run r = Run.main("daisy3-upgrader", "--source", opf.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path out = dir.resolve("out");
		String p = Run.read(out.resolve("book.opf")), ncx = Run.read(out.resolve("book.ncx")), smil = Run.read(out.resolve("s.smil"));
		assertTrue(p.contains("Z39.86-2005") && p.contains("application/x-dtbncx+xml") && p.contains("application/x-dtbook+xml")
			&& p.contains("dtb:multimediaContent\" content=\"audio,text\""), p);
		// dtb:uid is expected to be d3, the dc:Identifier that DaisyBooks.opf writes. dtb:depth is
		// expected to be 1 for a navMap one level deep.
		assertTrue(ncx.contains("ncx-2005-1.dtd") && ncx.contains("xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"") && ncx.contains("version=\"2005-1\"")
			&& ncx.contains("name=\"dtb:uid\" content=\"d3\"") && ncx.contains("name=\"dtb:depth\" content=\"1\""), ncx);
		// No trace of the old version 1.1.0 may remain in the SMIL file.
		assertTrue(smil.contains("xmlns=\"http://www.w3.org/2001/SMIL20/\"") && smil.contains("dtb:totalElapsedTime") && !smil.contains("1.1.0"), smil);
		assertTrue(Run.read(out.resolve("book.xml")).contains("<dtbook xmlns=\"http://www.daisy.org/z3986/2005/dtbook/\" version=\"2005-3\">"));
		assertTrue(Files.exists(out.resolve("a.wav")));
	}

	@Test
	void ncxGetsLanguagePageListAndPlayOrder() throws Exception {
		Path in = dir.resolve("in");
		// The NCX has a plain lang attribute, a navPoint without playOrder and a navList of class
		// pagenum whose single target is labelled 7.
		Run.write(in.resolve("book.ncx"), "<ncx version='1.1.0' lang='en'><head/><docTitle><text>Three</text></docTitle><navMap>"
			+ "<navPoint id='n'><navLabel><text>One</text></navLabel><content src='s.smil#p1'/></navPoint></navMap><navList class='pagenum'>"
			+ "<navLabel><text>Pages</text></navLabel><navTarget id='pg'><navLabel><text>7</text></navLabel><content src='s.smil#p2'/></navTarget></navList></ncx>");
		Run.write(in.resolve("s.smil"), "<smil version='1.1.0'><head/><body><seq><par id='p1'><text src='x#a'/></par><par id='p2'><text src='x#b'/></par></seq></body></smil>");
		Path opf = Run.write(in.resolve("book.opf"), DaisyBooks.opf("ANSI/NISO Z39.86-2002", "audioNcc",
			"<item id='ncx' href='book.ncx' media-type='text/xml'/><item id='s' href='s.smil' media-type='application/smil'/>", "<itemref idref='s'/>"));
		Run r = Run.main("daisy3-upgrader", "--source", opf.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		String ncx = Run.read(dir.resolve("out/book.ncx"));
		// playOrder values are expected in document order: the navPoint gets 1 and the page gets
		// 2. The navList becomes a pageList and its navTarget a pageTarget of type normal. The
		// page count is 1, and the highest page number, 7, comes from the label.
		assertTrue(ncx.contains("xml:lang=\"en\"") && !ncx.contains(" lang=") && ncx.contains("<navPoint id=\"n\" playOrder=\"1\">")
			&& ncx.contains("<pageList class=\"pagenum\"><navLabel><text>Pages</text></navLabel><pageTarget id=\"pg\" type=\"normal\" playOrder=\"2\">")
			&& ncx.contains("name=\"dtb:totalPageCount\" content=\"1\"") && ncx.contains("name=\"dtb:maxPageNumber\" content=\"7\""), ncx);
	}
}
