/*
 * Registers the SSML-to-audio step provider as a service whose properties give its component name
 * px:ssml-to-audio and its XProc step type.
 */
package org.fensavia.pipeline.tts.calabash.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;

public class SSMLToAudioProvider_SPI extends SSMLToAudioProvider implements ServiceWithProperties {

	private final Map spi_props = new HashMap();

	public SSMLToAudioProvider_SPI() {
		spi_props.put("component.name", "px:ssml-to-audio");
		spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc}ssml-to-audio");
	}

	public void spi_deactivate() {
	}

	/**
	 * Returns the same map each time, so a change a caller makes to it shows up in later calls.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}
}
