/*
 * Runs the obfl-to-pef script on OBFL documents with one layout master and checks the PEF and BRF
 * files it writes into out. The run helper writes book.obfl with the given page size and
 * sequences, then adds extra options after the fixed arguments. Each call overwrites the same
 * input and output files, so a test has to read one result before starting the next run. The tests
 * cover page splitting and row limits, BRF output with an ASCII or a Unicode table, hyphenation at
 * page ends, and the exit codes for a page with no room and for an unknown table.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObflToPefTest {

	@TempDir
	Path dir;

	private Run run(int width, int height, String sequences, String... options) throws Exception {
		Path in = Run.write(dir.resolve("book.obfl"), "<obfl xmlns='http://www.daisy.org/ns/2011/obfl' version='2011-1' xml:lang='en-US'>"
			+ "<layout-master name='m' page-width='" + width + "' page-height='" + height + "'/>" + sequences + "</obfl>");
		// The fixed arguments come first, then the options are copied in after --result in the
		// order given.
		String[] args = { "obfl-to-pef", "--source", in.toString(), "--result", dir.resolve("out").toString() };
		String[] all = new String[args.length + options.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(options, 0, all, args.length, options.length);
		return Run.main(all);
	}

	@Test
	void sectionsOfPagesOfBrailleRowsAndABrf() throws Exception {
		Run r = run(20, 4, "<sequence master='m'><block>Chapter one</block><block first-line-indent='2'>The quick brown fox"
			+ " jumps over the lazy dog and runs far away into the forest.</block></sequence>"
			+ "<sequence master='m'><block margin-left='2'>Second section.</block></sequence>",
			"--output-file-format", "(format: brf)", "--table", "en-us-brf");
		assertEquals(0, r.exit, r.toString());
		String pef = Run.read(dir.resolve("out/book.pef"));
		// Splitting on "<section " gives one more piece than there are sections, so two sequences
		// must give 2.
		assertEquals(2, pef.split("<section ").length - 1, pef);
		// first-line-indent='2' shows as two leading blank cells on the second block's first row,
		// right after the heading row.
		assertTrue(pef.contains("<row>⠠⠉⠓⠁⠏⠞⠑⠗⠀⠕⠝⠑</row><row>⠀⠀⠠⠞⠓⠑⠀⠟⠥⠊⠉⠅⠀⠃⠗⠕⠺⠝</row>"), pef);
		assertTrue(pef.contains("<section cols=\"20\" rows=\"4\"><page><row>⠀⠀⠠⠎⠑⠉⠕⠝⠙⠀⠎⠑⠉⠞⠊⠕⠝⠲</row></page>"), pef);
		// Every page must hold at most 4 rows of at most 20 characters each. The row pattern does
		// not match an empty <row/>, so empty rows are not counted.
		Matcher page = Pattern.compile("<page>(.*?)</page>").matcher(pef);
		while (page.find()) {
			Matcher row = Pattern.compile("<row>([^<]*)</row>").matcher(page.group(1));
			int rows = 0;
			for (; row.find(); rows++)
				assertTrue(row.group(1).length() <= 20, row.group(1));
			assertTrue(rows <= 4, page.group());
		}
		String brf = Run.read(dir.resolve("out/book.brf"));
		// BRF rows end with CRLF, and the indent of the second block stays two spaces.
		assertTrue(brf.startsWith(",CHAPTER ONE\r\n  ,THE QUICK BROWN\r\n"), brf);
		// The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// form feeds: one after each of the three pages, the last included.
		assertEquals(3, brf.split("\f", -1).length - 1, brf);
	}

	@Test
	void aBrfWithAUnicodeTableHoldsItsBraille() throws Exception {
		Run r = run(20, 4, "<sequence master='m'><block>Chapter one</block></sequence>", "--output-file-format", "(format: brf)", "--table", "unicode");
		assertEquals(0, r.exit, r.toString());
		// With the unicode table, the BRF holds the braille characters themselves; the single row
		// ends with CRLF and the page with a form feed.
		assertEquals("⠠⠉⠓⠁⠏⠞⠑⠗⠀⠕⠝⠑\r\n\f", Run.read(dir.resolve("out/book.brf")));
	}

	@Test
	void noWordIsBrokenAtTheEndOfAPageWhenProhibited() throws Exception {
		// The page is 8 cells by 2 rows, and &#xAD; is a soft hyphen. aaaaaaa fills row one, and
		// by default bbbbb- ends the page while ccccc starts the next one.
		String text = "<sequence master='m'><block>aaaaaaa bbbbb&#xAD;ccccc</block></sequence>";
		assertEquals(0, run(8, 2, text).exit);
		assertTrue(Run.read(dir.resolve("out/book.pef")).contains("<row>⠃⠃⠃⠃⠃⠤</row></page><page><row>⠉⠉⠉⠉⠉</row>"));
		assertEquals(0, run(8, 2, text, "--hyphenation-at-page-breaks", "prohibit").exit);
		// With prohibit, the second row stays empty, and the hyphenated word moves as a whole to
		// the next page.
		assertTrue(Run.read(dir.resolve("out/book.pef")).contains("<row/></page><page><row>⠃⠃⠃⠃⠃⠤</row><row>⠉⠉⠉⠉⠉</row>"));
	}

	@Test
	void aPageTooSmallOrAnUnknownTableIsAnError() throws Exception {
		// A page width of 0 leaves no cell, and the run exits 1.
		Run r = run(0, 4, "<sequence master='m'><block>x</block></sequence>");
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.err.contains("no room for one cell"), r.err);
		// Margins of 10 and 10 on a 20-cell page leave 0 cells for text, which gives the same
		// error.
		r = run(20, 4, "<sequence master='m'><block margin-left='10' margin-right='10'>x</block></sequence>");
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.err.contains("no room for one cell"), r.err);
		r = run(20, 4, "<sequence master='m'><block>x</block></sequence>", "--output-file-format", "(format: brf)", "--table", "nosuch");
		// An unknown table makes the run exit 2, not the 1 of the layout errors.
		assertEquals(2, r.exit, r.toString());
		assertTrue(r.err.contains("unknown braille table 'nosuch'"), r.err);
	}
}
