package org.fensavia.pipeline.tts;

import java.util.HashMap;
import java.util.Map;

/** A speech service: makes the engines that speak. */
public interface TTSService {

	/**
	 * An engine set up from the settings ({@code properties}).
	 *
	 * @throws ServiceDisabledException when the service can not be used (a missing setting, a refused call), with the reason
	 */
	TTSEngine newEngine(Map<String,String> properties) throws ServiceDisabledException, Throwable;

	String getName();

	default String getDisplayName() {
		return getName();
	}

	/** The settings: system properties tts.*, and environment variables TTS_* (TTS_AWS_ENDPOINT is tts.aws.endpoint). */
	static Map<String,String> settings() {
		Map<String,String> s = new HashMap<>();
		System.getenv().forEach((k, v) -> {
			if (k.startsWith("TTS_"))
				s.put(k.toLowerCase().replace('_', '.'), v);
		});
		System.getProperties().forEach((k, v) -> {
			if (k.toString().startsWith("tts."))
				s.put(k.toString(), v.toString());
		});
		return s;
	}

	/** The service can not be used; the message is the reason. */
	class ServiceDisabledException extends Exception {
		public ServiceDisabledException(String reason) {
			super(reason);
		}
		public ServiceDisabledException(String reason, Throwable cause) {
			super(reason, cause);
		}
	}
}
