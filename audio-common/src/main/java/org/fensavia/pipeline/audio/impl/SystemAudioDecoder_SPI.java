/*
 * Registers a SystemAudioDecoder as an AudioDecoderService named system-audio-decoder. File-type
 * checks and decoder creation are forwarded to a single delegate created with this wrapper.
 */
package org.fensavia.pipeline.audio.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemAudioDecoder_SPI implements org.fensavia.common.spi.ServiceWithProperties, org.fensavia.common.spi.CreateOnStart, org.fensavia.pipeline.audio.AudioDecoderService {
	private static final Logger spi_log = LoggerFactory.getLogger(org.fensavia.pipeline.audio.impl.SystemAudioDecoder_SPI.class);
	
	public SystemAudioDecoder_SPI() {
		spi_log.trace("Creating SystemAudioDecoder");
		spi_props = new java.util.HashMap();
		spi_props.put("component.name", "system-audio-decoder");
	}
	
	public void spi_deactivate() {
	}
	
	public java.util.Map spi_getProperties() {
		return spi_props;
	}
	
	/**
	 * Each wrapper instance has one delegate, and every supportsFileType and newDecoder call goes
	 * to it.
	 */
	private final SystemAudioDecoder delegate = new SystemAudioDecoder();
	private final java.util.Map spi_props;
	private boolean spi_deactivated = false;
	
	public boolean supportsFileType( javax.sound.sampled.AudioFileFormat.Type inputType) {
		return delegate.supportsFileType(inputType);
	}
	
	public java.util.Optional<org.fensavia.pipeline.audio.AudioDecoder> newDecoder( java.util.Map<java.lang.String,java.lang.String> properties) {
		// Returns the delegate's Optional as it is, without wrapping or checking it.
		return delegate.newDecoder(properties);
	}
	
	/**
	 * toString, hashCode and equals forward to the delegate; equals passes obj unchanged to the
	 * delegate's equals.
	 */
	public String toString() {
		return delegate.toString();
	}
	
	public int hashCode() {
		return delegate.hashCode();
	}
	
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
}
