/*
 * Converts a two-chapter EPUB with speech turned on while the speech server program of Speech
 * runs, then checks that the output holds exactly one DAISY 2.02 book and one DAISY 3 book. It
 * also checks that the SMIL files of each book point at five or more audio clips in non-empty MP3
 * files.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EpubToDaisyTtsTest {

	@TempDir
	Path dir;

	/**
	 * Walks the whole tree, at any depth, and matches on the end of the file name, so "ncc.html"
	 * and ".ncx" both work as suffixes.
	 */
	static List<Path> files(Path dir, String end) throws Exception {
		try (Stream<Path> s = Files.walk(dir)) {
			return s.filter(p -> p.getFileName().toString().endsWith(end)).collect(Collectors.toList());
		}
	}

	/** The book in the folder of its navigation file has SMIL files whose audio clips are in its MP3 files. */
	static void assertSpoken(Path nav) throws Exception {
		Path book = nav.getParent();
		int clips = 0;
		for (Path smil : files(book, ".smil")) {
			// clip-?[bB]egin accepts both clip-begin and clipBegin. Each MP3 src is resolved
			// against the folder of its SMIL file.
			Matcher audio = Pattern.compile("<audio [^>]*src=\"([^\"]+\\.mp3)\"[^>]*clip-?[bB]egin=\"[^\"]+\"").matcher(Run.read(smil));
			for (; audio.find(); clips++)
				assertTrue(Files.size(smil.getParent().resolve(audio.group(1))) > 0, audio.group(1));
		}
		// The clips are counted over all SMIL files of the book together, not per file.
		assertTrue(clips >= 5, book.toString());
	}

	@Test
	void bothBooksSpoken() throws Exception {
		Path epub = Speech.book(dir.resolve("in/book.epub"));
		Run r;
		// Closing Speech after the run stops the server process; the system properties that its
		// constructor set stay in place.
		try (Speech s = new Speech(true)) {
			r = Run.main("epub-to-daisy", "--source", epub.toString(), "--result", dir.resolve("out").toString(), "--tts", "true");
		}
		assertEquals(0, r.exit, r.toString());
		// Requiring exactly one match of each makes get(0) below pick the only book of that kind.
		assertEquals(1, files(dir.resolve("out"), "ncc.html").size());
		assertEquals(1, files(dir.resolve("out"), ".ncx").size());
		assertSpoken(files(dir.resolve("out"), "ncc.html").get(0));
		assertSpoken(files(dir.resolve("out"), ".ncx").get(0));
	}
}
