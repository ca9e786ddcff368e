/*
 * Converts a text-only DTBook into a DAISY 3 book with dtbook-to-daisy3. It checks the package
 * metadata and manifest, the NCX headings and page target, the links between the SMIL file and the
 * DTBook, and the copied image.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtbookToDaisy3Test {

	@TempDir
	Path dir;

	@Test
	void textOnlyBook() throws Exception {
		Path book = Dtbooks.write(dir.resolve("in"), Dtbooks.BODY);
		Run r = Run.main("dtbook-to-daisy3", "--source", book.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		Path out = dir.resolve("out");
		String opf = Run.read(out.resolve("book.opf")), ncx = Run.read(out.resolve("book.ncx")), smil = Run.read(out.resolve("mo2.smil"));
		// The package must give the identifier uid-1, the type textNCX, and the files mo2.smil and
		// img/pic.png.
		assertTrue(opf.contains("<dc:Identifier id=\"uid\">uid-1</dc:Identifier>") && opf.contains("content=\"textNCX\"")
			&& opf.contains("href=\"mo2.smil\"") && opf.contains("href=\"img/pic.png\""), opf);
		assertTrue(ncx.contains("<text>One</text>") && ncx.contains("<text>Two</text>") && ncx.contains("<pageTarget id=\"pt_p1\" type=\"normal\""), ncx);
		// The SMIL text id t_p1 and the DTBook smilref to p_p1 both build on the DTBook id p1,
		// with the prefixes t_ and p_.
		assertTrue(smil.contains("<text id=\"t_p1\" src=\"book.xml#p1\"/>"), smil);
		assertTrue(Run.read(out.resolve("book.xml")).contains("smilref=\"mo2.smil#p_p1\""));
		assertTrue(Files.exists(out.resolve("img/pic.png")));
	}
}
