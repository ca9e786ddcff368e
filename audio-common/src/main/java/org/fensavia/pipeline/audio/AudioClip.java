package org.fensavia.pipeline.audio;

import java.io.File;
import java.time.Duration;

/**
 * A part of an audio file: from clipBegin to clipEnd (null: to the end of the file).
 */
public class AudioClip {

	public final File file;
	public final Duration clipBegin;
	public final Duration clipEnd;

	public AudioClip(File file, Duration clipBegin, Duration clipEnd) {
		this.file = file;
		this.clipBegin = clipBegin;
		this.clipEnd = clipEnd;
	}
}
