/*
 * Runs epub3-to-epub3 with audio on the sample book from Speech.book while a Speech object is
 * open, and try-with-resources closes it after the run. The audio test unpacks the result with
 * unzip and checks the sentence spans, the relative sizes of the audio files, the timing of each
 * media overlay through assertTimed, and the package items and durations. With new Speech(false),
 * the run must exit 1, and the error must name the engine at a local address and say that it
 * refused the call.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Epub3ToEpub3AudioTest {

	@TempDir
	Path dir;

	/**
	 * Reads every zip entry into memory, keyed by entry name. An IOException inside the lambda is
	 * wrapped in a RuntimeException, because forEach cannot throw checked exceptions.
	 */
	static Map<String,byte[]> unzip(Path file) throws IOException {
		Map<String,byte[]> entries = new HashMap<>();
		try (ZipFile zip = new ZipFile(file.toFile())) {
			zip.stream().forEach(e -> {
				try {
					entries.put(e.getName(), zip.getInputStream(e).readAllBytes());
				} catch (IOException x) {
					throw new RuntimeException(x);
				}
			});
		}
		return entries;
	}

	/**
	 * Turns h:mm:ss.fff into seconds. For example, 0:01:02.5 gives 0*3600 + 1*60 + 2.5 = 62.5. It
	 * needs at least three colon-separated fields, and the first two must be whole numbers.
	 */
	static double seconds(String clock) {
		String[] c = clock.split(":");
		return Integer.parseInt(c[0]) * 3600 + Integer.parseInt(c[1]) * 60 + Double.parseDouble(c[2]);
	}

	/** Each par of the media overlay reads a sentence of the document, the clips one after the other from 0. */
	static void assertTimed(String smil, String html, String doc) {
		// Group 1 is the fragment id within doc, and groups 2 and 3 are the clip's begin and end.
		// The audio must be an mp3 under audio/.
		Matcher par = Pattern.compile("<text src=\"" + doc + "#([^\"]+)\"/>\\s*<audio src=\"audio/[^\"]+\\.mp3\" clipBegin=\"([^\"]+)\" clipEnd=\"([^\"]+)\"").matcher(smil);
		double end = 0;
		int n = 0;
		// end carries the previous clip's end, starting from 0. Each clip must begin where the
		// last one ended, within half a millisecond, so a clip at 0.000 to 1.200 must be followed
		// by one beginning at 1.200.
		for (; par.find(); n++) {
			assertTrue(html.contains("<span class=\"sentence\" id=\"" + par.group(1) + "\">"), par.group(1));
			assertEquals(end, seconds(par.group(2)), 0.0005, smil);
			end = seconds(par.group(3));
			// A clip must not be empty or run backwards.
			assertTrue(end > seconds(par.group(2)), smil);
		}
		// Requiring at least two pars means the check that each clip begins where the last ended
		// runs at least once after the first clip.
		assertTrue(n >= 2, smil);
	}

	@Test
	void audioWithMediaOverlays() throws Exception {
		Path epub = Speech.book(dir.resolve("in/book.epub"));
		Run r;
		try (Speech s = new Speech(true)) {
			r = Run.main("epub3-to-epub3", "--source", epub.toString(), "--result", dir.resolve("out").toString(), "--audio", "true");
		}
		assertEquals(0, r.exit, r.toString());
		Map<String,byte[]> out = unzip(dir.resolve("out/book.epub"));
		String c1 = new String(out.get("EPUB/c1.xhtml"), StandardCharsets.UTF_8), c2 = new String(out.get("EPUB/c2.xhtml"), StandardCharsets.UTF_8);
		// The abbreviation Dr. must not end the sentence.
		assertTrue(c1.contains(">Dr. Smith came home.</span>"), c1);
		// The period inside em must not split the sentence, so one span covers the whole sentence
		// across the element.
		assertTrue(c1.contains(">He was <em>tired. Very</em> tired.</span>"), c1);
		// The MathML must stay inside the sentence span, which ends after the text that follows
		// it.
		assertTrue(c2.matches("(?s).*<span class=\"sentence\" id=\"[^\"]+\">The formula <math.*</math> holds for two numbers.</span>.*"), c2);
		// The comparison uses integer arithmetic: if c1.mp3 has 1000 bytes, c2.mp3 needs more than
		// 1000 * 3 / 2 = 1500.
		assertTrue(out.get("EPUB/audio/c2.mp3").length > out.get("EPUB/audio/c1.mp3").length * 3 / 2);
		assertTimed(new String(out.get("EPUB/c1.smil"), StandardCharsets.UTF_8), c1, "c1.xhtml");
		assertTimed(new String(out.get("EPUB/c2.smil"), StandardCharsets.UTF_8), c2, "c2.xhtml");
		String opf = new String(out.get("EPUB/package.opf"), StandardCharsets.UTF_8);
		// The content item c1 must refer to its SMIL item mo-c1 through media-overlay.
		assertTrue(opf.matches("(?s).*<item id=\"c1\" [^>]*media-overlay=\"mo-c1\".*"), opf);
		assertTrue(opf.contains("href=\"c2.smil\" media-type=\"application/smil+xml\""), opf);
		assertTrue(opf.contains("href=\"audio/c1.mp3\" media-type=\"audio/mpeg\""), opf);
		// The overlay of c2 must get its own media:duration that refines #mo-c2.
		assertTrue(opf.contains("<meta property=\"media:duration\" refines=\"#mo-c2\">"), opf);
	}

	@Test
	void disabledEngineEndsTheRunWithItsReason() throws Exception {
		Path epub = Speech.book(dir.resolve("in/book.epub"));
		Run r;
		try (Speech s = new Speech(false)) {
			r = Run.main("epub3-to-epub3", "--source", epub.toString(), "--result", dir.resolve("out").toString(), "--audio", "true");
		}
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.err.contains("Amazon Polly at http://127.0.0.1:") && r.err.contains("refused the call"), r.err);
	}
}
