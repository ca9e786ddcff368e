/*
 * Service that reports which output file types it handles and creates AudioEncoder instances
 * configured from string properties.
 */
package org.fensavia.pipeline.audio;

import java.util.Map;
import java.util.Optional;

import javax.sound.sampled.AudioFileFormat;

public interface AudioEncoderService {

	public boolean supportsFileType(AudioFileFormat.Type type);

	public Optional<AudioEncoder> newEncoder(Map<String,String> properties);
}
