/*
 * Runs the epub-to-daisy script on EPUB 2 packages and reads back the two books it writes under
 * the result folder: a DAISY 2.02 book in out/daisy202 and a DAISY 3 book in out/daisy3. The first
 * test checks headings, file names and the carried-over identifier. The second adds an NCX page
 * list and checks that its targets become page numbers in both books. It then passes the DAISY
 * 2.02 book to the daisy202-validator script. Each test zips its input with Epubs.zip into its own
 * temporary folder.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EpubToDaisyTest {

	@TempDir
	Path dir;

	@Test
	void epub2ToBothDaisyBooks() throws Exception {
		// This package has neither an NCX nor a navigation document, only one spine item, t.xhtml,
		// whose heading has id h.
		Path epub = Epubs.zip(dir.resolve("in/book.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", "<package xmlns='http://www.idpf.org/2007/opf' version='2.0' unique-identifier='uid'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:identifier id='uid'>e2</dc:identifier><dc:title>Two</dc:title>"
				+ "<dc:language>en</dc:language></metadata><manifest><item id='t' href='t.xhtml' media-type='application/xhtml+xml'/></manifest>"
				+ "<spine><itemref idref='t'/></spine></package>",
			"EPUB/t.xhtml", "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>Two</title></head><body><h1 id='h'>Only</h1><p>Text.</p></body></html>");
		Run r = Run.main("epub-to-daisy", "--source", epub.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		// The NCC lists the heading text as a link inside an h1.
		assertTrue(Run.read(dir.resolve("out/daisy202/ncc.html")).contains(">Only</a></h1>"));
		// The content file keeps its base name, with .xhtml replaced by .html.
		assertTrue(Files.exists(dir.resolve("out/daisy202/t.html")));
		// The DTBook keeps the heading id h and links it to the clip p_h in mo2.smil. In the same
		// way, pg8 later becomes p_pg8.
		assertTrue(Run.read(dir.resolve("out/daisy3/t.xml")).contains("<h1 id=\"h\" smilref=\"mo2.smil#p_h\">Only</h1>"));
		// The uid id and its value are carried over, written as dc:Identifier with a capital I.
		assertTrue(Run.read(dir.resolve("out/daisy3/t.opf")).contains("<dc:Identifier id=\"uid\">e2</dc:Identifier>"));
	}

	@Test
	void pageListTargetsArePageBreaks() throws Exception {
		// spine toc='ncx' ties in the NCX. Its page list has two normal targets: pg7, an empty
		// span in the middle of a paragraph, and pg8, a span holding the text 8 at the start of
		// another paragraph.
		Path epub = Epubs.zip(dir.resolve("in/pages.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", "<package xmlns='http://www.idpf.org/2007/opf' version='2.0' unique-identifier='uid'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:identifier id='uid'>p2</dc:identifier><dc:title>Pages</dc:title>"
				+ "<dc:language>en</dc:language></metadata><manifest><item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
				+ "<item id='t' href='t.xhtml' media-type='application/xhtml+xml'/></manifest><spine toc='ncx'><itemref idref='t'/></spine></package>",
			"EPUB/toc.ncx", "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><head><meta name='dtb:uid' content='p2'/></head>"
				+ "<docTitle><text>Pages</text></docTitle><navMap><navPoint id='n1' playOrder='1'><navLabel><text>Only</text></navLabel>"
				+ "<content src='t.xhtml#h'/></navPoint></navMap><pageList><pageTarget id='t7' type='normal' value='7' playOrder='2'>"
				+ "<navLabel><text>7</text></navLabel><content src='t.xhtml#pg7'/></pageTarget><pageTarget id='t8' type='normal' value='8' playOrder='3'>"
				+ "<navLabel><text>8</text></navLabel><content src='t.xhtml#pg8'/></pageTarget></pageList></ncx>",
			"EPUB/t.xhtml", "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>Pages</title></head><body><h1 id='h'>Only</h1>"
				+ "<p>Text <span id='pg7'/>here.</p><p><span id='pg8'>8</span>More.</p></body></html>");
		Run r = Run.main("epub-to-daisy", "--source", epub.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		String ncc = Run.read(dir.resolve("out/daisy202/ncc.html"));
		// Both targets appear in the NCC as spans of class page-normal that link into s2.smil, and
		// the ncc:pageNormal meta counts them as 2.
		assertTrue(ncc.contains("class=\"page-normal\"><a href=\"s2.smil#") && ncc.contains("\">7</a></span>"), ncc);
		assertTrue(ncc.contains("\">8</a></span>") && ncc.contains("ncc:pageNormal\" content=\"2\""), ncc);
		String dtbook = Run.read(dir.resolve("out/daisy3/t.xml"));
		// Both spans become pagenum elements with page normal and their ids kept; the text 8 of
		// pg8 is kept, and More. follows it directly.
		assertTrue(dtbook.contains("<pagenum page=\"normal\" id=\"pg7\"") && dtbook.contains("pg8\">8</pagenum>More."), dtbook);
		// The DAISY 3 NCX page target points at the clip for pg8 in the same mo2.smil that the
		// DTBook uses.
		assertTrue(Run.read(dir.resolve("out/daisy3/t.ncx")).contains("<content src=\"mo2.smil#p_pg8\"/>"));
		// Only the validity in the report is checked, not the exit code of the validator run.
		Run check = Run.main("daisy202-validator", "--source", dir.resolve("out/daisy202/ncc.html").toString());
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}
}
