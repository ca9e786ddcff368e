package org.fensavia.pipeline.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

public interface AudioDecoder {

	/**
	 * Opens the file and passes the stream on to decode(InputStream); this method never closes the
	 * stream it opened.
	 */
	default public AudioInputStream decode(File input) throws UnsupportedAudioFileException, Throwable {
		return decode(new FileInputStream(input));
	}

	public AudioInputStream decode(InputStream input) throws UnsupportedAudioFileException, Throwable;
}
