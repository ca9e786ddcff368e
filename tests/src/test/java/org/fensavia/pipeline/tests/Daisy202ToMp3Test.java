/*
 * Builds a small DAISY 2.02 book whose clips come from a WAV file and an MP3 file, then runs
 * daisy202-to-mp3 on it. The tests check the folder and file names, the decoded length of each MP3
 * and the order of the clips inside one file, and they check that undecodable audio ends the run.
 * The static helpers audio, samples, mp3s and assertMp3s are shared with Daisy3ToMp3Test. All
 * encoding and decoding goes through the same AudioServices instance the program loads.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.pipeline.audio.AudioServices;
import org.fensavia.pipeline.audio.AudioUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Daisy202ToMp3Test {

	/**
	 * This is the first AudioServices implementation the service loader yields. Test audio is
	 * encoded with it and results are decoded with it.
	 */
	static final AudioServices AUDIO = ServiceLoader.load(AudioServices.class).iterator().next();

	@TempDir
	Path dir;

	/** In dir: a.wav, 1 s of a tone then 1 s of silence, and b.mp3, 1 s of the tone (8 kHz mono). */
	static void audio(Path dir) throws Throwable {
		// The format is 8000 Hz, 16 bits, mono, signed and little-endian, which matches the
		// low-byte-first order used when filling the buffer.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// The buffer holds 32000 bytes, which is 16000 two-byte frames or 2 s. Only the first 8000
		// frames get the tone, so the second second stays zero, which is silence.
		byte[] b = new byte[32000];
		for (int i = 0; i < 8000; i++) {
			// The tone peaks at 8000. Its low byte goes first and its high byte second.
			short v = (short)(8000 * Math.sin(i * 0.3));
			b[2 * i] = (byte)v;
			b[2 * i + 1] = (byte)(v >> 8);
		}
		Files.createDirectories(dir);
		// A frame length of 16000 writes the whole 2 s buffer, tone and silence, to a.wav.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format, 16000), AudioFileFormat.Type.WAVE, dir.resolve("a.wav").toFile());
		// The same buffer is used with a frame length of 8000, so b.mp3 gets only the 1 s of tone.
		AUDIO.newEncoder(AudioUtils.MP3, Map.of()).get()
		     .encode(new AudioInputStream(new ByteArrayInputStream(b), format, 8000), AudioUtils.MP3, dir.resolve("b.mp3").toFile());
	}

	/** The samples of an audio file, as the program decodes it. */
	static short[] samples(Path file) throws Throwable {
		try (AudioInputStream in = AUDIO.decode(file.toFile(), Map.of())) {
			byte[] b = in.readAllBytes();
			// An odd trailing byte is dropped. Each sample is the low byte masked with 0xff, so
			// its sign does not spread, ORed with the high byte shifted left by 8, which carries
			// the sign.
			short[] s = new short[b.length / 2];
			for (int i = 0; i < s.length; i++)
				s[i] = (short)(b[2 * i] & 0xff | b[2 * i + 1] << 8);
			return s;
		}
	}

	/** The MP3 files under dir (relative paths, in order) with their decoded lengths in seconds. */
	static Map<String,Double> mp3s(Path dir) throws Throwable {
		Map<String,Double> m = new TreeMap<>();
		try (Stream<Path> s = Files.walk(dir)) {
			// The stream is turned into an Iterable so that samples, which throws Throwable, can
			// be called in a plain loop rather than a lambda. Lengths are samples divided by 8000,
			// and the TreeMap keeps the paths sorted.
			for (Path p : (Iterable<Path>)s.filter(Files::isRegularFile)::iterator)
				m.put(dir.relativize(p).toString(), samples(p).length / 8000.0);
		}
		return m;
	}

	/** The files and lengths are those given; a decoded MP3 file is up to 0.3 s longer (the encoder's delay). */
	static void assertMp3s(Map<String,Double> mp3s, Object... filesAndSeconds) {
		// The pair count must equal the number of files found, so an extra or missing file fails.
		assertEquals(filesAndSeconds.length / 2, mp3s.size(), mp3s.toString());
		for (int i = 0; i < filesAndSeconds.length; i += 2) {
			Double s = mp3s.get(filesAndSeconds[i]);
			// Example: an expected value of 0.5 accepts decoded lengths from 0.5 up to, but not
			// including, 0.8.
			assertTrue(s != null && s >= (Double)filesAndSeconds[i + 1] && s < (Double)filesAndSeconds[i + 1] + 0.3, filesAndSeconds[i] + ": " + mp3s);
		}
	}

	/**
	 * In s1.smil, p1 plays a.wav from 0 to 0.5 s, which is tone. Par p2 plays a.wav from 1.2 to
	 * 1.7 s, which is silence, and then b.mp3 from 0.1 to 0.6 s, which is tone. In s2.smil, b.mp3
	 * plays from 0.25 to 1 s. The last NCC heading links to the text id t rather than to a par id.
	 */
	Path book() throws Throwable {
		audio(dir.resolve("in"));
		Run.write(dir.resolve("in/c.html"), "<html xmlns='http://www.w3.org/1999/xhtml'><body><p id='x'>x</p></body></html>");
		Run.write(dir.resolve("in/s1.smil"), "<smil><body><seq>"
			+ "<par id='p1'><text src='c.html#x'/><audio src='a.wav' clip-begin='npt=0s' clip-end='npt=0.5s'/></par>"
			+ "<par id='p2'><text src='c.html#x'/><seq><audio src='a.wav' clip-begin='npt=1.2s' clip-end='npt=1.7s'/>"
			+ "<audio src='b.mp3' clip-begin='npt=0.1s' clip-end='npt=0.6s'/></seq></par></seq></body></smil>");
		Run.write(dir.resolve("in/s2.smil"), "<smil><body><seq><par id='p'><text id='t' src='c.html#x'/>"
			+ "<audio src='b.mp3' clip-begin='npt=0.25s' clip-end='npt=1s'/></par></seq></body></smil>");
		return Run.write(dir.resolve("in/ncc.html"), "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>Tiny</title></head><body>"
			+ "<h1><a href='s1.smil#p1'>Chapter One</a></h1><h2><a href='s1.smil#p2'>Section A</a></h2>"
			+ "<h1><a href='s2.smil#t'>Chapter: Two</a></h1></body></html>");
	}

	@Test
	void headingsToFoldersOfMp3Files() throws Throwable {
		Path ncc = book();
		Run r = Run.main("daisy202-to-mp3", "--source", ncc.toString(), "--result", dir.resolve("out").toString());
		assertEquals(0, r.exit, r.toString());
		// Section A lasts 0.5 + 0.5 = 1.0 s and Chapter Two lasts 1 − 0.25 = 0.75 s. The colon in
		// "Chapter: Two" does not appear in the name 02_Chapter_Two.
		assertMp3s(mp3s(dir.resolve("out")), "01_Chapter_One/01_Chapter_One.mp3", 0.5, "01_Chapter_One/02_Section_A.mp3", 1.0,
		           "02_Chapter_Two/01_Chapter_Two.mp3", 0.75);
		// the clips in their order: the silent one, then the tone (after the encoder's delay)
		short[] s = samples(dir.resolve("out/01_Chapter_One/02_Section_A.mp3"));
		// Samples 1600 to 3200 cover 0.2 to 0.4 s, inside the silent clip. Samples 6000 to 7600
		// cover 0.75 to 0.95 s, inside the tone clip.
		assertTrue(IntStream.range(1600, 3200).map(i -> Math.abs(s[i])).average().getAsDouble() < 200);
		assertTrue(IntStream.range(6000, 7600).map(i -> Math.abs(s[i])).average().getAsDouble() > 2000);
	}

	@Test
	void folderDepthTwo() throws Throwable {
		Path ncc = book();
		// At depth 2 the h2 heading gets its own subfolder, and numbering inside that subfolder
		// starts again at 01.
		Run r = Run.main("daisy202-to-mp3", "--source", ncc.toString(), "--result", dir.resolve("out").toString(), "--folder-depth", "2");
		assertEquals(0, r.exit, r.toString());
		assertMp3s(mp3s(dir.resolve("out")), "01_Chapter_One/01_Chapter_One.mp3", 0.5, "01_Chapter_One/02_Section_A/01_Section_A.mp3", 1.0,
		           "02_Chapter_Two/01_Chapter_Two.mp3", 0.75);
	}

	@Test
	void undecodableAudioEndsTheRun() throws Throwable {
		Path ncc = book();
		// b.mp3 is replaced with plain text. The run must then exit with 1 and name this exact
		// path in the AUDIO001 message.
		Run.write(dir.resolve("in/b.mp3"), "not audio");
		Run r = Run.main("daisy202-to-mp3", "--source", ncc.toString(), "--result", dir.resolve("out").toString());
		assertEquals(1, r.exit, r.toString());
		assertTrue(r.err.contains("[AUDIO001] No decoder takes the audio file " + dir.resolve("in/b.mp3")), r.err);
	}
}
