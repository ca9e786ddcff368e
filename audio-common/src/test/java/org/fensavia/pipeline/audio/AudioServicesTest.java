/*
 * Tests the first AudioServices that the service loader finds, together with PCMAudioFormat and
 * the AudioUtils frame and duration helpers. Inputs are sine-tone WAV files written into a
 * temporary directory, and AudioRearrangeStepTest reuses wav to build its own inputs. Frame counts
 * are checked by reading whole streams, which at 16 kHz gives 16000 frames per second.
 */
package org.fensavia.pipeline.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.fensavia.common.spi.ServiceLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AudioServicesTest {

	/**
	 * 16 kHz, 16-bit, mono, signed, little-endian: each frame is 2 bytes, and one second is 16000
	 * frames.
	 */
	static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);

	/** A WAV file of a 440 Hz tone. */
	public static File wav(File file, double seconds) throws Exception {
		// One second gives 16000 frames, and 0.1 s gives 1600.
		int frames = (int)Math.round(seconds * FORMAT.getFrameRate());
		// Two bytes per frame, matching the 16-bit mono format.
		byte[] b = new byte[2 * frames];
		for (int i = 0; i < frames; i++) {
			// Amplitude 8000 stays well inside the 16-bit range, so the cast never wraps.
			short v = (short)(8000 * Math.sin(2 * Math.PI * 440 * i / FORMAT.getFrameRate()));
			// Low byte first, as the little-endian format requires.
			b[2 * i] = (byte)v;
			b[2 * i + 1] = (byte)(v >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), FORMAT, frames), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	static long frames(AudioInputStream in) throws Exception {
		try (in) {
			// Reads the stream to its end and divides by the frame size, e.g. 32000 bytes / 2 =
			// 16000 frames; the stream is closed either way.
			return in.readAllBytes().length / in.getFormat().getFrameSize();
		}
	}

	@TempDir
	Path dir;

	AudioServices services = ServiceLoader.load(AudioServices.class).iterator().next();

	@Test
	public void encoderByFileType() throws Throwable {
		// No encoder is offered for an OGG type, so the result is empty.
		assertFalse(services.newEncoder(new AudioFileFormat.Type("OGG", "ogg"), Map.of()).isPresent());
		File in = wav(dir.resolve("in.wav").toFile(), 1);
		for (String name : new String[]{"out.mp3", "out.wav"}) {
			File out = dir.resolve(name).toFile();
			AudioEncoder encoder = services.newEncoder(AudioUtils.getFileType(name), Map.of()).get();
			AudioClip clip = encoder.encode(AudioSystem.getAudioInputStream(in), AudioUtils.getFileType(name), out);
			// Both the MP3 and the WAV encoder report the full second as the clip end.
			assertEquals(Duration.ofSeconds(1), clip.clipEnd);
		}
		byte[] mp3 = Files.readAllBytes(dir.resolve("out.mp3"));
		// The MP3 output starts with the byte 0xff.
		assertEquals(0xff, mp3[0] & 0xff); // MPEG frame sync, not a RIFF header
	}

	@Test
	public void decoderByFileType() throws Throwable {
		File wav = wav(dir.resolve("in.wav").toFile(), 1);
		// A one-second WAV decodes to exactly 16000 frames.
		assertEquals(16000, frames(services.decode(wav, Map.of())));
		File mp3 = dir.resolve("in.mp3").toFile();
		services.newEncoder(AudioUtils.MP3, Map.of()).get().encode(AudioSystem.getAudioInputStream(wav), AudioUtils.MP3, mp3);
		AudioInputStream decoded = services.decode(mp3, Map.of());
		assertEquals(16000, decoded.getFormat().getSampleRate());
		long n = frames(decoded);
		// the encoder adds a delay and pads the last MPEG frame (576 samples at 16 kHz)
		assertTrue(n >= 16000 && n < 16000 + 3 * 576, "decoded " + n + " frames");
		// an MP3 under another name: no decoder of WAV files takes it
		File misnamed = dir.resolve("mp3.wav").toFile();
		Files.copy(mp3.toPath(), misnamed.toPath());
		// Choosing a decoder by the .wav name fails on MP3 content with
		// UnsupportedAudioFileException.
		assertThrows(UnsupportedAudioFileException.class, () -> services.decode(misnamed, Map.of()));
	}

	@Test
	public void pcmFormat() {
		// The 16-bit signed PCM test format is accepted as it is.
		assertEquals(16, PCMAudioFormat.of(FORMAT).getSampleSizeInBits());
		// A u-law encoding is rejected.
		assertThrows(IllegalArgumentException.class,
		             () -> PCMAudioFormat.of(new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false)));
		// A PCM format whose frame rate is NOT_SPECIFIED is rejected.
		assertThrows(IllegalArgumentException.class,
		             () -> PCMAudioFormat.of(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000, 16, 1, 2,
		                                                     AudioSystem.NOT_SPECIFIED, false)));
	}

	@Test
	public void cut() throws Exception {
		// 1.5 s × 16000 frames per second = 24000 frames.
		assertEquals(24000, AudioUtils.getFrameCount(FORMAT, Duration.ofMillis(1500)));
		assertEquals(Duration.ofMillis(1500), AudioUtils.getDuration(FORMAT, 24000));
		AudioInputStream in = AudioSystem.getAudioInputStream(wav(dir.resolve("in.wav").toFile(), 2));
		// 0.5 s to 1.25 s, then 1.5 s to the end, from the same stream
		assertEquals(12000, frames(AudioUtils.cut(in, 0, Duration.ofMillis(500), Duration.ofMillis(1250))));
		// 20000 is the frame at which the first cut left the shared stream; 1500 ms is frame
		// 24000, and a null end runs to frame 32000 of the 2 s file, so 8000 frames.
		assertEquals(8000, frames(AudioUtils.cut(in, 20000, Duration.ofMillis(1500), null)));
	}
}
