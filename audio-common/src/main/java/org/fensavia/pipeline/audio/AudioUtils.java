package org.fensavia.pipeline.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class AudioUtils {

	private AudioUtils() {
	}

	public static final AudioFileFormat.Type MP3 = new AudioFileFormat.Type("MP3", "mp3");

	public static boolean isPCM(AudioFormat format) {
		return AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())
			|| AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding());
	}

	/**
	 * The file type that the extension of a file name stands for, or null.
	 */
	public static AudioFileFormat.Type getFileType(String fileName) {
		switch (fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase()) {
		case "mp3": return MP3;
		case "wav": case "wave": return AudioFileFormat.Type.WAVE;
		case "aif": case "aiff": return AudioFileFormat.Type.AIFF;
		case "aifc": return AudioFileFormat.Type.AIFC;
		case "au": case "snd": return AudioFileFormat.Type.AU;
		default: return null;
		}
	}

	/**
	 * The number of frames from the start of the audio to the given time, rounded to the nearest
	 * frame.
	 */
	public static long getFrameCount(AudioFormat format, Duration time) {
		return Math.round(time.toNanos() * (double)format.getFrameRate() / 1e9);
	}

	public static Duration getDuration(AudioFormat format, long frames) {
		return Duration.ofNanos(Math.round(frames * 1e9 / format.getFrameRate()));
	}

	/**
	 * Skips the stream (at frame position {@code position}) to the frame at {@code begin}, and
	 * returns a stream that ends at the frame at {@code end} (null: at the end of the stream). The
	 * returned stream does not close the given one.
	 */
	public static AudioInputStream cut(AudioInputStream in, long position, Duration begin, Duration end)
			throws IOException {
		AudioFormat format = in.getFormat();
		long first = getFrameCount(format, begin);
		if (first < position)
			throw new IllegalArgumentException("clip begins before the stream position");
		byte[] buf = new byte[format.getFrameSize() * 4096];
		for (long skip = (first - position) * format.getFrameSize(); skip > 0;) {
			int n = in.read(buf, 0, (int)Math.min(buf.length, skip));
			if (n < 0)
				throw new IOException("clipBegin " + begin + " is beyond the end of the audio");
			skip -= n;
		}
		long length = end == null ? AudioSystem.NOT_SPECIFIED : Math.max(0, getFrameCount(format, end) - first);
		return new AudioInputStream(new FilterInputStream(in) {
				public void close() {}
			}, format, length);
	}
}
