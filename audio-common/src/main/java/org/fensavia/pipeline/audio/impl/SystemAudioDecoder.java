/*
 * Exposes the readers built into javax.sound.sampled.AudioSystem as one shared AudioDecoder that
 * keeps no state. supportsFileType accepts WAVE, AU, AIFF and AIFF-C. newDecoder ignores its
 * properties and returns that same instance on every call.
 */
package org.fensavia.pipeline.audio.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.fensavia.pipeline.audio.AudioDecoder;

/**
 * Decodes the file types that javax.sound.sampled.AudioSystem reads (WAVE, AU, AIFF, AIFF-C).
 */
public class SystemAudioDecoder {

	private static final AudioDecoder decoder = new AudioDecoder() {
		@Override
		public AudioInputStream decode(File input) throws Exception {
			// AudioSystem opens the file and tries its installed readers; if none recognizes the
			// header it throws UnsupportedAudioFileException.
			return AudioSystem.getAudioInputStream(input);
		}
		@Override
		public AudioInputStream decode(InputStream input) throws Exception {
			// AudioSystem may need mark and reset to let several readers probe the header, so a
			// plain stream without mark support is wrapped first.
			return AudioSystem.getAudioInputStream(new BufferedInputStream(input));
		}
	};

	public boolean supportsFileType(AudioFileFormat.Type type) {
		// Compared with equals on the constant, so a null type gives false and not an exception.
		return AudioFileFormat.Type.WAVE.equals(type)
			|| AudioFileFormat.Type.AU.equals(type)
			|| AudioFileFormat.Type.AIFF.equals(type)
			|| AudioFileFormat.Type.AIFC.equals(type);
	}

	public Optional<AudioDecoder> newDecoder(Map<String,String> properties) {
		return Optional.of(decoder);
	}
}
