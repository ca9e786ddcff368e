/*
 * Builds and reads the EPUB zips that the tests use. zip writes an uncompressed mimetype entry
 * first and then the given name and content pairs. CONTAINER points readers at EPUB/package.opf,
 * so a test package has to be zipped under that name. read and entries look into a finished zip,
 * validate runs the epub3-validator script with ace.cli set, and png writes an image file for
 * books that refer to one.
 */
package org.fensavia.pipeline.tests;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Small EPUBs made for the tests, and what is in an EPUB. */
final class Epubs {

	static final String CONTAINER = "<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container' version='1.0'>"
		+ "<rootfiles><rootfile full-path='EPUB/package.opf' media-type='application/oebps-package+xml'/></rootfiles></container>";

	/** Zips mimetype (stored, first), then each NAME, CONTENT pair. */
	static Path zip(Path epub, String... entries) throws IOException {
		Files.createDirectories(epub.getParent());
		// ZipOutputStream deflates by default; a STORED entry must have its size and CRC set
		// before putNextEntry, or the stream throws a ZipException.
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(epub))) {
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry e = new ZipEntry("mimetype");
			e.setMethod(ZipEntry.STORED);
			e.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(mimetype);
			// Names and contents alternate. With an odd count, the last name has no content and is
			// skipped.
			for (int i = 0; i + 1 < entries.length; i += 2) {
				// A name given twice makes ZipOutputStream throw a ZipException for the duplicate
				// entry.
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return epub;
	}

	static String read(Path epub, String name) throws IOException {
		try (ZipFile zip = new ZipFile(epub.toFile())) {
			ZipEntry e = zip.getEntry(name);
			// A missing entry gives null rather than an exception, which lets tests check that a
			// file is present.
			return e == null ? null : new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static List<ZipEntry> entries(Path epub) throws IOException {
		try (ZipFile zip = new ZipFile(epub.toFile())) {
			// The entries are copied into a list while the ZipFile is still open. Name and method
			// can still be read from them after it closes.
			return new ArrayList<>(Collections.list(zip.entries()));
		}
	}

	/** The report of the epub3-validator script, with the accessibility checker's stand-in. */
	static Run validate(Path epub) {
		// ace.cli holds one command line: the current JVM's java launcher, a space, then the
		// absolute path of a Java source file that java runs directly. The path is resolved from
		// the working directory, so tests must run where ../stubs exists.
		System.setProperty("ace.cli", Paths.get(System.getProperty("java.home"), "bin", "java") + " "
			+ Paths.get("../stubs/AceStandIn.java").toAbsolutePath().normalize());
		return Run.main("epub3-validator", "--source", epub.toString());
	}

	/** Writes a 1 by 1 PNG image. */
	static Path png(Path file) throws IOException {
		Files.createDirectories(file.getParent());
		// The parent folders are created first, then the bytes decoded from the Base64 text are
		// written, replacing any existing file.
		return Files.write(file, Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
	}
}
