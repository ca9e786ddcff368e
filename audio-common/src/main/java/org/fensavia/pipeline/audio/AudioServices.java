package org.fensavia.pipeline.audio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The registry of the audio encoders and decoders.
 */
public class AudioServices {

	private final List<AudioEncoderService> encoderServices = new ArrayList<>();
	private final List<AudioDecoderService> decoderServices = new ArrayList<>();

	protected void addEncoderService(AudioEncoderService service) {
		encoderServices.add(service);
	}

	protected void addDecoderService(AudioDecoderService service) {
		decoderServices.add(service);
	}

	/**
	 * An encoder from the first service that supports the file type and gives one.
	 */
	public Optional<AudioEncoder> newEncoder(AudioFileFormat.Type fileType, Map<String,String> properties) {
		for (AudioEncoderService s : encoderServices)
			if (s.supportsFileType(fileType)) {
				Optional<AudioEncoder> e = s.newEncoder(properties);
				if (e.isPresent())
					return e;
			}
		return Optional.empty();
	}

	/**
	 * Decodes the file with the first decoder that takes it, trying the decoders of the file type
	 * that its name tells, or every decoder if the name tells none.
	 *
	 * @throws UnsupportedAudioFileException if no decoder takes the file, or the file does not exist.
	 */
	public AudioInputStream decode(File file, Map<String,String> properties) throws UnsupportedAudioFileException {
		AudioFileFormat.Type type = AudioUtils.getFileType(file.getName());
		Throwable error = null;
		for (AudioDecoderService s : decoderServices)
			if (type == null || s.supportsFileType(type)) {
				Optional<AudioDecoder> d = s.newDecoder(properties);
				if (d.isPresent())
					try {
						return d.get().decode(file);
					} catch (Throwable e) {
						error = e;
					}
			}
		UnsupportedAudioFileException e = new UnsupportedAudioFileException(
			(file.exists() ? "No decoder takes the audio file " : "The audio file does not exist: ") + file);
		if (error != null)
			e.initCause(error);
		throw e;
	}
}
