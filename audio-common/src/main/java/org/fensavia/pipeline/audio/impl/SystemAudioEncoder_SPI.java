/*
 * Registers a SystemAudioEncoder as an AudioEncoderService named system-audio-encoder. File-type
 * checks and encoder creation are forwarded to a single delegate created with this wrapper.
 */
package org.fensavia.pipeline.audio.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemAudioEncoder_SPI implements org.fensavia.common.spi.ServiceWithProperties, org.fensavia.common.spi.CreateOnStart, org.fensavia.pipeline.audio.AudioEncoderService {
	private static final Logger spi_log = LoggerFactory.getLogger(org.fensavia.pipeline.audio.impl.SystemAudioEncoder_SPI.class);
	
	public SystemAudioEncoder_SPI() {
		spi_log.trace("Creating SystemAudioEncoder");
		spi_props = new java.util.HashMap();
		spi_props.put("component.name", "system-audio-encoder");
	}
	
	public void spi_deactivate() {
	}
	
	public java.util.Map spi_getProperties() {
		return spi_props;
	}
	
	/**
	 * Each wrapper instance has one delegate, and every supportsFileType and newEncoder call goes
	 * to it.
	 */
	private final SystemAudioEncoder delegate = new SystemAudioEncoder();
	private final java.util.Map spi_props;
	private boolean spi_deactivated = false;
	
	public boolean supportsFileType( javax.sound.sampled.AudioFileFormat.Type type) {
		return delegate.supportsFileType(type);
	}
	
	public java.util.Optional<org.fensavia.pipeline.audio.AudioEncoder> newEncoder( java.util.Map<java.lang.String,java.lang.String> properties) {
		// Returns the delegate's Optional as it is, without wrapping or checking it.
		return delegate.newEncoder(properties);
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
