/*
 * Converts sample DTBooks to an OpenDocument text package with dtbook-to-odt and then inspects the
 * zip entries directly. The odt helper writes the book, runs the script with extra options after
 * the fixed ones, requires exit code 0 and opens the resulting book.odt. Each test closes that
 * file through try-with-resources. The tests cover the package layout, whether images are embedded
 * or linked, and how the asciimath option chooses among the alt text, a formula object or both; an
 * unsupported value gives exit code 2.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtbookToOdtTest {

	@TempDir
	Path dir;

	/**
	 * Every call writes into dir/in, so each call replaces the same book.xml. The out argument
	 * names a separate result directory, so the outputs of several calls in one test don't
	 * overwrite each other.
	 */
	private ZipFile odt(String body, String out, String... options) throws Exception {
		Path book = Dtbooks.write(dir.resolve("in"), body);
		String[] args = new String[] { "dtbook-to-odt", "--source", book.toString(), "--result", dir.resolve(out).toString() };
		// Joins the fixed arguments and the options into one array, with the options last, e.g.
		// five plus two options gives seven entries.
		String[] all = new String[args.length + options.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(options, 0, all, args.length, options.length);
		Run r = Run.main(all);
		assertEquals(0, r.exit, r.toString());
		// Returns an open ZipFile, and the caller must close it.
		return new ZipFile(dir.resolve(out + "/book.odt").toFile());
	}

	private static String read(ZipFile zip, String name) throws Exception {
		// Reads one entry as UTF-8 text. For a missing entry, getEntry returns null and the read
		// fails, so use this only for entries that must exist.
		return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void bookToOdtPackage() throws Exception {
		try (ZipFile zip = odt(Dtbooks.BODY, "out")) {
			// The ODF format needs the mimetype entry first and stored without compression, so the
			// first entry and its method are both checked.
			ZipEntry first = zip.entries().nextElement();
			assertEquals("mimetype", first.getName());
			assertEquals(ZipEntry.STORED, first.getMethod());
			assertEquals("application/vnd.oasis.opendocument.text", read(zip, "mimetype"));
			assertTrue(read(zip, "META-INF/manifest.xml").contains("full-path=\"Pictures/img/pic.png\" manifest:media-type=\"image/png\""));
			assertTrue(read(zip, "styles.xml").contains("Heading_20_1") && read(zip, "meta.xml").contains("<dc:title>Tiny</dc:title>"));
			String c = read(zip, "content.xml");
			assertTrue(c.contains("<text:h text:style-name=\"Heading_20_1\" text:outline-level=\"1\">One</text:h>"), c);
			assertTrue(c.contains("<text:span text:style-name=\"Emphasis\">here</text:span>—a note<text:note "), c);
			assertTrue(c.contains("<text:note-body><text:p text:style-name=\"Footnote\">Note.</text:p>"), c);
			assertTrue(c.contains("<text:list text:style-name=\"Numbering_20_123\">") && c.contains("<table:table-cell"), c);
			// 2.54cm by 1.27cm matches the sample picture's 96 by 48 pixels at 96 pixels per inch:
			// 96/96 inch is 2.54 cm and 48/96 inch is 1.27 cm.
			assertTrue(c.contains("svg:width=\"2.54cm\" svg:height=\"1.27cm\"><draw:image xlink:href=\"Pictures/img/pic.png\""), c);
			assertTrue(zip.getEntry("Pictures/img/pic.png") != null);
		}
	}

	@Test
	void imagesEmbedOrLink() throws Exception {
		// In LINK mode the picture stays out of the zip. The content refers one level up, to the
		// copy written beside the package in link/img.
		try (ZipFile zip = odt(Dtbooks.BODY, "link", "--images", "LINK")) {
			assertNull(zip.getEntry("Pictures/img/pic.png"));
			assertTrue(read(zip, "content.xml").contains("xlink:href=\"../img/pic.png\""));
			assertTrue(Files.exists(dir.resolve("link/img/pic.png")));
		}
	}

	@Test
	void asciimathShowsTextObjectsOrBoth() throws Exception {
		// ASCIIMATH keeps only the alttext as plain text and makes no formula object.
		try (ZipFile zip = odt(Dtbooks.MATH, "a", "--asciimath", "ASCIIMATH")) {
			assertTrue(read(zip, "content.xml").contains("So x^2.") && zip.getEntry("Object1/content.xml") == null);
		}
		try (ZipFile zip = odt(Dtbooks.MATH, "m", "--asciimath", "MATHML")) {
			String c = read(zip, "content.xml");
			// MATHML embeds the formula as the object Object1 and puts no alt text after the
			// frame.
			assertTrue(c.contains("<draw:object xlink:href=\"./Object1\"") && !c.contains("</draw:frame>x^2"), c);
			assertTrue(read(zip, "Object1/content.xml").contains("<m:mrow><m:msup><m:mi>x</m:mi><m:mn>2</m:mn></m:msup></m:mrow></m:math>"));
			assertTrue(read(zip, "META-INF/manifest.xml").contains("\"Object1/\" manifest:media-type=\"application/vnd.oasis.opendocument.formula\""));
		}
		// The alttext is removed here, so the text x^2 that BOTH puts after the frame must be
		// derived from the MathML itself.
		try (ZipFile zip = odt(Dtbooks.MATH.replace(" alttext='x^2'", ""), "b", "--asciimath", "BOTH")) {
			String c = read(zip, "content.xml");
			assertTrue(c.contains("./Object1") && c.contains("</draw:frame> x^2."), c);
		}
		// This run reuses in/book.xml from the last call. LATEX is not an accepted asciimath
		// value, and the run is expected to end with exit code 2.
		Run latex = Run.main("dtbook-to-odt", "--source", dir.resolve("in/book.xml").toString(), "--result", "y", "--asciimath", "LATEX");
		assertEquals(2, latex.exit, latex.toString());
	}
}
