/*
 * Offers one shared AudioEncoder that writes through AudioSystem.write and then reads the written
 * file's header back to measure it. The clip it returns runs from zero to the length of the
 * written audio. supportsFileType asks AudioSystem, so the accepted types follow whatever writers
 * are installed.
 */
package org.fensavia.pipeline.audio.impl;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.fensavia.pipeline.audio.AudioClip;
import org.fensavia.pipeline.audio.AudioEncoder;
import org.fensavia.pipeline.audio.AudioUtils;

/**
 * Writes the file types that javax.sound.sampled.AudioSystem writes (WAVE, AU, AIFF).
 */
public class SystemAudioEncoder {

	private static final AudioEncoder encoder = (input, type, output) -> {
		AudioSystem.write(input, type, output);
		// The length comes from the file as written, not from the input stream; 16000 frames at 16
		// kHz come out as a clip end of one second.
		AudioFileFormat written = AudioSystem.getAudioFileFormat(output);
		return new AudioClip(output, Duration.ZERO, AudioUtils.getDuration(written.getFormat(), written.getFrameLength()));
	};

	public boolean supportsFileType(AudioFileFormat.Type type) {
		// True only for types that an installed writer can produce.
		return AudioSystem.isFileTypeSupported(type);
	}

	public Optional<AudioEncoder> newEncoder(Map<String,String> properties) {
		return Optional.of(encoder);
	}
}
