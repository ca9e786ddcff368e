/*
 * Encodes a PCM audio stream to an MP3 file and reports the duration written. encode converts the
 * input to 16-bit signed little-endian at its own rate and channel count if needed and feeds it to
 * the encoder one buffer at a time. It then flushes the rest and computes the duration from the
 * number of PCM bytes.
 */
package org.fensavia.pipeline.audio.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.fensavia.pipeline.audio.AudioClip;
import org.fensavia.pipeline.audio.AudioEncoder;
import org.fensavia.pipeline.audio.AudioEncoderService;
import org.fensavia.pipeline.audio.AudioUtils;

/**
 * Writes MP3 files with jump3r, the Java port of the LAME encoder, at the bit rate it chooses.
 */
public class LameMP3Encoder implements AudioEncoderService {

	@Override
	public boolean supportsFileType(AudioFileFormat.Type type) {
		return AudioUtils.MP3.equals(type);
	}

	@Override
	public Optional<AudioEncoder> newEncoder(Map<String,String> properties) {
		// The type argument is ignored, since this service claims only MP3.
		return Optional.of((input, type, output) -> encode(input, output));
	}

	private static AudioClip encode(AudioInputStream input, File output) throws Exception {
		AudioFormat in = input.getFormat();
		AudioFormat pcm16 = new AudioFormat(in.getSampleRate(), 16, in.getChannels(), true, false);
		// No conversion when the input already has the wanted format.
		AudioInputStream pcm = in.matches(pcm16) ? input : AudioSystem.getAudioInputStream(pcm16, input);
		LameEncoder encoder = new LameEncoder(pcm16, LameEncoder.BITRATE_AUTO, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
		long bytes = 0;
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
			byte[] buf = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int n;
			// readNBytes fills the buffer except at the end of the input, so the encoder gets full
			// buffers until the last one; 0 ends the loop.
			while ((n = pcm.readNBytes(buf, 0, buf.length)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(buf, 0, n, mp3));
				bytes += n;
			}
			// Writes out whatever the encoder still holds after the last buffer.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} finally {
			encoder.close();
		}
		// Duration from PCM bytes: at 44100 Hz stereo a frame is 4 bytes, so 176400 bytes are
		// 44100 frames, one second.
		return new AudioClip(output, Duration.ZERO, AudioUtils.getDuration(pcm16, bytes / pcm16.getFrameSize()));
	}
}
