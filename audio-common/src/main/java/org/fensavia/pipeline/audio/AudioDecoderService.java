/*
 * Service that reports which input file types it handles and creates AudioDecoder instances
 * configured from string properties.
 */
package org.fensavia.pipeline.audio;

import java.util.Map;
import java.util.Optional;

import javax.sound.sampled.AudioFileFormat;

public interface AudioDecoderService {

	public boolean supportsFileType(AudioFileFormat.Type inputType);

	public Optional<AudioDecoder> newDecoder(Map<String,String> properties);
}
