package org.fensavia.pipeline.css.speech.impl;

import org.fensavia.pipeline.css.Medium;
import org.fensavia.pipeline.css.impl.DefaultCssCascader;

/** The cascade for the speech medium: the same, keeping only the speech properties (speak, pause, voice-family...). */
public class SpeechCssCascader extends DefaultCssCascader {

	@Override
	public boolean supportsMedium(Medium medium) {
		return "speech".equals(medium.getType());
	}

	@Override
	protected boolean keeps(String property) {
		return property.matches("speak(-as)?|(pause|rest|cue)(-before|-after)?|voice-.*");
	}
}
