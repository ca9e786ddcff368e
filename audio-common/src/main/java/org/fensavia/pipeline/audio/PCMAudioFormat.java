/*
 * Wraps a PCM AudioFormat whose encoding, sample rate, frame rate, sample size, frame size and
 * channel count are all specified, so code holding this type can rely on those values.
 */
package org.fensavia.pipeline.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class PCMAudioFormat extends AudioFormat {

	/**
	 * Copies each field of the given format; reached only through of, after validation.
	 */
	private PCMAudioFormat(AudioFormat format) {
		super(format.getEncoding(),
		      format.getSampleRate(),
		      format.getSampleSizeInBits(),
		      format.getChannels(),
		      format.getFrameSize(),
		      format.getFrameRate(),
		      format.isBigEndian());
	}

	public static PCMAudioFormat of(AudioFormat format) {
		// An existing PCMAudioFormat is returned as it is, with no new checks and no copy.
		if (format instanceof PCMAudioFormat)
			return (PCMAudioFormat)format;
		if (!AudioUtils.isPCM(format))
			throw new IllegalArgumentException();
		// Each of these five checks rejects AudioSystem.NOT_SPECIFIED; for example a PCM format
		// whose channels is NOT_SPECIFIED throws an IllegalArgumentException with no message.
		if (format.getFrameRate() == AudioSystem.NOT_SPECIFIED)
			throw new IllegalArgumentException();
		if (format.getFrameSize() == AudioSystem.NOT_SPECIFIED)
			throw new IllegalArgumentException();
		if (format.getSampleSizeInBits() == AudioSystem.NOT_SPECIFIED)
			throw new IllegalArgumentException();
		if (format.getSampleRate() == AudioSystem.NOT_SPECIFIED)
			throw new IllegalArgumentException();
		if (format.getChannels() == AudioSystem.NOT_SPECIFIED)
			throw new IllegalArgumentException();
		return new PCMAudioFormat(format);
	}
}
