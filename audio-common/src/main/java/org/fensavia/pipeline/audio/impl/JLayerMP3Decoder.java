/*
 * Decodes MP3 data to 16-bit signed little-endian PCM with the JLayer library. decode wraps the
 * input in a PCMStream and decodes the first frame at once. This rejects input that is not MP3 and
 * yields the sample rate and channel count that the AudioFormat needs. Later reads decode a
 * further frame only when the bytes of the current one are used up, and the stream's length is
 * left unspecified.
 */
package org.fensavia.pipeline.audio.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.fensavia.pipeline.audio.AudioDecoder;
import org.fensavia.pipeline.audio.AudioUtils;

/**
 * Decodes MP3 files to 16-bit PCM with the JLayer decoder, one MPEG frame at a time.
 */
public class JLayerMP3Decoder {

	public boolean supportsFileType(AudioFileFormat.Type type) {
		return AudioUtils.MP3.equals(type);
	}

	public Optional<AudioDecoder> newDecoder(Map<String,String> properties) {
		// The decoder is the static decode method; the properties are not used.
		return Optional.of(JLayerMP3Decoder::decode);
	}

	private static AudioInputStream decode(InputStream input) throws UnsupportedAudioFileException, IOException {
		PCMStream pcm = new PCMStream(input);
		try {
			// On failure the stream is never handed out, so the input is closed here.
			if (!pcm.nextFrame())
				throw new UnsupportedAudioFileException("No MPEG audio frame found");
		} catch (UnsupportedAudioFileException | RuntimeException e) {
			input.close();
			throw e;
		}
		// Little-endian (last argument false) to match the low-byte-first order written in
		// nextFrame.
		AudioFormat format = new AudioFormat(pcm.sampleRate, 16, pcm.channels, true, false);
		return new AudioInputStream(pcm, format, AudioSystem.NOT_SPECIFIED);
	}

	private static class PCMStream extends InputStream {

		private final InputStream input;
		private final Bitstream bitstream;
		private final Decoder decoder = new Decoder();
		/**
		 * Bytes of the current decoded frame, valid from pos up to len; the array is reused while
		 * it is large enough.
		 */
		private byte[] buf = new byte[0];
		private int pos = 0;
		private int len = 0;
		int sampleRate;
		int channels;

		PCMStream(InputStream input) {
			this.input = input;
			bitstream = new Bitstream(input);
		}

		/** Decodes the next frame into buf; false at the end of the stream. */
		boolean nextFrame() throws UnsupportedAudioFileException {
			try {
				Header header = bitstream.readFrame();
				if (header == null)
					return false;
				SampleBuffer out = (SampleBuffer)decoder.decodeFrame(header, bitstream);
				bitstream.closeFrame();
				// Channels and sample rate are taken from the first frame only; channels stays 0
				// until a frame is decoded.
				if (channels == 0) {
					channels = out.getChannelCount();
					sampleRate = out.getSampleFrequency();
				}
				short[] samples = out.getBuffer();
				// getBufferLength counts 16-bit samples, so the byte count is twice that; for
				// example, 2304 samples give 4608 bytes.
				len = out.getBufferLength() * 2;
				if (buf.length < len)
					buf = new byte[len];
				for (int i = 0; i < len / 2; i++) {
					// Low byte first: a sample 0x1234 is written as 0x34, 0x12.
					buf[2 * i] = (byte)samples[i];
					buf[2 * i + 1] = (byte)(samples[i] >> 8);
				}
				pos = 0;
				return true;
			} catch (Exception e) {
				// Every decoder or bitstream error becomes UnsupportedAudioFileException, with the
				// original as its cause.
				throw (UnsupportedAudioFileException)new UnsupportedAudioFileException("Not a valid MP3 stream: " + e.getMessage()).initCause(e);
			}
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			// Masking gives 0 to 255, so a byte of 0xFF is not confused with the end marker -1.
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int n) throws IOException {
			try {
				// Loops because a decoded frame could hold no samples; returns -1 only once the
				// bitstream has no more frames.
				while (pos >= len)
					if (!nextFrame())
						return -1;
			} catch (UnsupportedAudioFileException e) {
				throw new IOException(e.getMessage(), e);
			}
			// Returns at most the rest of the current frame, so a read can give fewer bytes than
			// asked for.
			n = Math.min(n, len - pos);
			System.arraycopy(buf, pos, b, off, n);
			pos += n;
			return n;
		}

		@Override
		public void close() throws IOException {
			// Closes only the source stream that the Bitstream reads from.
			input.close();
		}
	}
}
