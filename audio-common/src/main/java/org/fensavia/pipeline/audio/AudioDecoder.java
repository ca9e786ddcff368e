package org.fensavia.pipeline.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public interface AudioDecoder {

	/**
	 * Opens the file and passes the stream on to decode(InputStream); this method closes the stream
	 * it opened only when decode(InputStream) fails.
	 */
	default public AudioInputStream decode(File input) throws UnsupportedAudioFileException, Throwable {
		FileInputStream stream = new FileInputStream(input);
		try {
			return decode(stream);
		} catch (Throwable e) {
			stream.close();
			throw e;
		}
	}

	public AudioInputStream decode(InputStream input) throws UnsupportedAudioFileException, Throwable;
}
