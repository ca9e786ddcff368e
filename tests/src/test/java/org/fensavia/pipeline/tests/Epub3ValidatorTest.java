/*
 * Tests the epub3-validator script on small EPUBs zipped into a temporary folder: one well-formed
 * book, one with broken references and an image without alt text, and one run whose accessibility
 * checker command names a program that does not exist. The first two go through Epubs.validate,
 * which sets the ace.cli property and then calls the script. The third sets ace.cli itself before
 * calling Run.main, so the property must be set before the run starts. A report that lists
 * findings still exits 0, while a checker that can not be started makes the run exit 1.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Epub3ValidatorTest {

	@TempDir
	Path dir;

	/**
	 * The navigation document has one toc entry, which points at c1.xhtml, so every package built
	 * by opf has to declare and zip a c1.xhtml.
	 */
	static final String NAV = "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops' lang='en'>"
		+ "<head><title>T</title></head><body><nav epub:type='toc'><ol><li><a href='c1.xhtml'>One</a></li></ol></nav></body></html>";

	/**
	 * The manifest always declares nav.xhtml and c1.xhtml, and the spine holds only c1. The items
	 * text is spliced in before the manifest closes, so a test can add entries. For example,
	 * opf("") declares exactly those two files.
	 */
	static String opf(String items) {
		return "<package xmlns='http://www.idpf.org/2007/opf' version='3.0' unique-identifier='id'>"
			+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:identifier id='id'>x</dc:identifier><dc:title>T</dc:title>"
			+ "<dc:language>en</dc:language><meta property='dcterms:modified'>2020-01-01T00:00:00Z</meta></metadata><manifest>"
			+ "<item id='nav' href='nav.xhtml' media-type='application/xhtml+xml' properties='nav'/>"
			+ "<item id='c1' href='c1.xhtml' media-type='application/xhtml+xml'/>" + items + "</manifest><spine><itemref idref='c1'/></spine></package>";
	}

	/**
	 * The heading One is always present; body is inserted after it.
	 */
	static String content(String body) {
		return "<html xmlns='http://www.w3.org/1999/xhtml' lang='en'><head><title>T</title></head><body><h1>One</h1>" + body + "</body></html>";
	}

	@Test
	void validEpub() throws Exception {
		Path epub = Epubs.zip(dir.resolve("ok.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", opf(""), "EPUB/nav.xhtml", NAV, "EPUB/c1.xhtml", content("<p>Hi.</p>"));
		Run r = Epubs.validate(epub);
		// Exit 0 means only that the script ran; validity is read from the valid attribute of the
		// report.
		assertEquals(0, r.exit, r.toString());
		assertTrue(r.out.contains("valid=\"true\""), r.out);
	}

	@Test
	void reportsMissingFileUndeclaredResourceAndMissingAltText() throws Exception {
		// The package declares c2.xhtml but the zip has no such file, which the report shows as
		// RSC-001. c1.xhtml uses pic.png, which is zipped but not declared, giving RSC-008. The
		// img also has no alt.
		Path epub = Epubs.zip(dir.resolve("bad.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", opf("<item id='c2' href='c2.xhtml' media-type='application/xhtml+xml'/>"),
			"EPUB/nav.xhtml", NAV, "EPUB/c1.xhtml", content("<img src='pic.png'/>"), "EPUB/pic.png", "png");
		Run r = Epubs.validate(epub);
		assertEquals(0, r.exit, r.toString());
		assertTrue(r.out.contains("valid=\"false\""), r.out);
		assertTrue(r.out.contains("RSC-001") && r.out.contains("EPUB/c2.xhtml"), r.out);
		assertTrue(r.out.contains("file=\"EPUB/c1.xhtml\"") && r.out.contains("RSC-008"), r.out);
		assertTrue(r.out.contains("image-alt"), r.out);
	}

	@Test
	void checkerThatCanNotBeRunFailsTheRun() throws Exception {
		Path epub = Epubs.zip(dir.resolve("noalt.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", opf(""), "EPUB/nav.xhtml", NAV, "EPUB/c1.xhtml", content("<img src='pic.png'/>"));
		// This replaces any value an earlier Epubs.validate call left in the property, with a path
		// that is never created.
		System.setProperty("ace.cli", dir.resolve("nosuch-ace").toString());
		Run r = Run.main("epub3-validator", "--source", epub.toString());
		assertEquals(1, r.exit, r.toString());
		// The expected message ends with the configured path, so the error has to name the command
		// it tried.
		assertTrue(r.err.startsWith("error: epub3-validator failed: The accessibility checker can not be run: " + dir.resolve("nosuch-ace")), r.err);
	}
}
