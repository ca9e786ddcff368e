package org.fensavia.pipeline.tts;

import javax.sound.sampled.AudioInputStream;

/** Speaks SSML. */
public interface TTSEngine {

	/**
	 * Speaks a SSML {@code speak} element (as text) in the language {@code lang} (a BCP 47 tag),
	 * with the named voice where {@code voice} is not null; the audio is PCM.
	 */
	AudioInputStream speak(String ssml, String lang, String voice) throws Exception;
}
