package org.fensavia.pipeline.audio;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Turns an AudioInputStream into a file of the requested type and returns an AudioClip for it.
 */
public interface AudioEncoder {

	/**
	 * Encode the provided {@link AudioInputStream} to the output file.
	 *
	 * @param type The {@link AudioFileFormat.Type} of the output file.
	 */
	public AudioClip encode(AudioInputStream input, AudioFileFormat.Type type, File output) throws Throwable;
}
