/*
 * Runs epub3-to-epub3 without braille on small EPUBs built with Epubs.zip and the
 * Epub3ValidatorTest helpers. With ensure-pagenum-text set to true, an empty page-break span gains
 * text from its title attribute, as p7 does, or from its page-list entry, as p3 does, while an hr
 * page break stays empty. The SMIL, the audio and the media-overlay reference pass through
 * unchanged. A plain run leaves the chapter unchanged, and the same book with audio requested
 * exits with 1.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Epub3ToEpub3Test {

	@TempDir
	Path dir;

	/**
	 * The SMIL is a constant so the test can require the output SMIL to be exactly this string.
	 */
	static final String SMIL = "<smil xmlns='http://www.w3.org/ns/SMIL' version='3.0'><body><par id='p1'>"
		+ "<text src='c1.xhtml#s1'/><audio src='a.mp3' clipBegin='0s' clipEnd='1s'/></par></body></smil>";

	@Test
	void copyWithMediaOverlayAndPageNumbers() throws Exception {
		// Adds a SMIL item and an mp3 item, links the content item to the overlay through
		// media-overlay, and adds media:duration for the overlay and for the whole book, both of
		// which EPUB 3 requires when media overlays are present.
		Path in = Epubs.zip(dir.resolve("in/talk.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", Epub3ValidatorTest.opf("<item id='mo' href='c1.smil' media-type='application/smil+xml'/>"
				+ "<item id='a' href='a.mp3' media-type='audio/mpeg'/>").replace("media-type='application/xhtml+xml'/>",
				"media-type='application/xhtml+xml' media-overlay='mo'/>").replace("</metadata>",
				"<meta property='media:duration' refines='#mo'>0:00:01</meta><meta property='media:duration'>0:00:01</meta></metadata>"),
			"EPUB/nav.xhtml", Epub3ValidatorTest.NAV,
			"EPUB/c1.xhtml", "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops' lang='en'>"
				+ "<head><title>T</title></head><body><h1>One</h1><span id='p7' epub:type='pagebreak' title='7'/>"
				+ "<p id='s1'>Hi.</p></body></html>",
			"EPUB/c1.smil", SMIL, "EPUB/a.mp3", "ID3");
		Run r = Run.main("epub3-to-epub3", "--source", in.toString(), "--result", dir.resolve("out").toString(),
			"--ensure-pagenum-text", "true");
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/talk.epub");
		// The empty span with title 7 gains the text 7.
		assertTrue(Epubs.read(epub, "EPUB/c1.xhtml").contains("title=\"7\">7</span>"));
		// The SMIL and the mp3 must come out exactly as they went in.
		assertEquals(SMIL, Epubs.read(epub, "EPUB/c1.smil"));
		assertEquals("ID3", Epubs.read(epub, "EPUB/a.mp3"));
		assertTrue(Epubs.read(epub, "EPUB/package.opf").contains("media-overlay=\"mo\""));
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}

	@Test
	void pageNumbersFromThePageListAndNoneInAnHr() throws Exception {
		Path in = Epubs.zip(dir.resolve("in/pages.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", Epub3ValidatorTest.opf(""),
			"EPUB/nav.xhtml", Epub3ValidatorTest.NAV.replace("</body>", "<nav epub:type='page-list' hidden=''><ol>"
				+ "<li><a href='c1.xhtml#p2'>2</a></li><li><a href='c1.xhtml#p3'>iii</a></li></ol></nav></body>"),
			"EPUB/c1.xhtml", Epub3ValidatorTest.content("<hr id='p2' epub:type='pagebreak' role='doc-pagebreak' title='2'/>"
				+ "<p>Hi.</p><span id='p3' epub:type='pagebreak' role='doc-pagebreak'/>")
				.replace("<html ", "<html xmlns:epub='http://www.idpf.org/2007/ops' "));
		Run r = Run.main("epub3-to-epub3", "--source", in.toString(), "--result", dir.resolve("out").toString(),
			"--ensure-pagenum-text", "true");
		assertEquals(0, r.exit, r.toString());
		Path epub = dir.resolve("out/pages.epub");
		String c1 = Epubs.read(epub, "EPUB/c1.xhtml");
		// The hr keeps its empty element form after title="2". The span with no title takes iii
		// from the page list.
		assertTrue(c1.contains("title=\"2\"/>") && c1.contains("role=\"doc-pagebreak\">iii</span>"), c1);
		Run check = Epubs.validate(epub);
		assertTrue(check.out.contains("valid=\"true\""), check.out + check.err);
	}

	@Test
	void plainCopyAndNoAudioYet() throws Exception {
		Path in = Epubs.zip(dir.resolve("in/plain.epub"), "META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", Epub3ValidatorTest.opf(""), "EPUB/nav.xhtml", Epub3ValidatorTest.NAV,
			"EPUB/c1.xhtml", Epub3ValidatorTest.content("<p>Hi.</p>"));
		Run r = Run.main("epub3-to-epub3", "--source", in.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		// The chapter is compared as text between input and output, so the plain run must leave it
		// unchanged.
		assertEquals(Epubs.read(in, "EPUB/c1.xhtml"), Epubs.read(dir.resolve("out/plain.epub"), "EPUB/c1.xhtml"));
		Run audio = Run.main("epub3-to-epub3", "--source", in.toString(), "--result", dir.resolve("out2").toString(),
			"--audio", "true");
		// Asking for audio on this book ends the run with exit code 1.
		assertEquals(1, audio.exit, audio.toString());
	}
}
