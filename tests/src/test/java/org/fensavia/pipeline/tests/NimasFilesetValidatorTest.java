/*
 * Runs the nimas-fileset-validator script on two filesets written with Dtbooks. In the first, the
 * package and the DTBook head carry the same Dublin Core values. In the second, the package lacks
 * dc:Rights, lists a file that was never written, and sits next to the Dtbooks.INVALID book. The
 * valid case expects exit 0 and no d:error in the report; for the invalid case, the test checks
 * only that the report names each problem.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NimasFilesetValidatorTest {

	@TempDir
	Path dir;

	/**
	 * The package always has the same fixed metadata and declares book.xml and img/pic.png. dc
	 * adds metadata after dc:Source, and items adds manifest items after book.xml.
	 */
	static String opf(String dc, String items) {
		return "<package xmlns='http://openebook.org/namespaces/oeb-package/1.0/' unique-identifier='uid'><metadata>"
			+ "<dc-metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:Title>Tiny</dc:Title><dc:Creator>Ann</dc:Creator>"
			+ "<dc:Publisher>P</dc:Publisher><dc:Date>2024</dc:Date><dc:Format>NIMAS 1.1</dc:Format>"
			+ "<dc:Identifier id='uid'>uid-1</dc:Identifier><dc:Language>en</dc:Language><dc:Source>ISBN</dc:Source>" + dc
			+ "</dc-metadata></metadata><manifest><item id='book' href='book.xml' media-type='text/xml'/>" + items
			+ "<item id='pic' href='img/pic.png' media-type='image/png'/></manifest><spine><itemref idref='book'/></spine></package>";
	}

	@Test
	void validatesPackageDtbookAndFiles() throws Exception {
		Path book = Dtbooks.write(dir.resolve("good"), Dtbooks.BODY);
		// The meta elements are inserted before </head>, so that the DTBook carries the same
		// values as the package, dc:Rights included.
		Run.write(book, Run.read(book).replace("</head>", "<meta name='dc:Publisher' content='P'/><meta name='dc:Date' content='2024'/>"
			+ "<meta name='dc:Format' content='NIMAS 1.1'/><meta name='dc:Identifier' content='uid-1'/><meta name='dc:Language' content='en'/>"
			+ "<meta name='dc:Rights' content='R'/><meta name='dc:Source' content='ISBN'/></head>"));
		Path good = Run.write(dir.resolve("good/book.opf"), opf("<dc:Rights>R</dc:Rights>", ""));
		Run ok = Run.main("nimas-fileset-validator", "--source", good.toString());
		assertEquals(0, ok.exit, ok.toString());
		assertTrue(ok.out.contains("valid=\"true\"") && !ok.out.contains("d:error"), ok.out);
		Dtbooks.write(dir.resolve("bad"), Dtbooks.INVALID);
		// Here dc is empty, so dc:Rights is missing, and gone.pdf is declared without being
		// written.
		Path bad = Run.write(dir.resolve("bad/book.opf"), opf("", "<item id='x' href='gone.pdf' media-type='application/pdf'/>"));
		Run ko = Run.main("nimas-fileset-validator", "--source", bad.toString());
		// Every expected finding is checked in the one report: validity false, dc:Rights, gone.pdf
		// and the quoted word bogus.
		assertTrue(ko.out.contains("valid=\"false\"") && ko.out.contains("dc:Rights") && ko.out.contains("gone.pdf")
		           && ko.out.contains("\"bogus\""), ko.out);
	}
}
