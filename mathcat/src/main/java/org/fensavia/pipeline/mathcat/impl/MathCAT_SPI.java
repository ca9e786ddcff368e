/*
 * Exposes a MathCAT instance as a text-to-speech input processor service, and forwards media type
 * checks, processor selection and priority to that delegate. The constructor creates the delegate
 * and a property map naming the component. spi_getProperties returns that same map each time, and
 * spi_deactivate does no work.
 */
package org.fensavia.pipeline.mathcat.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.tts.TTSInputProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MathCAT_SPI implements ServiceWithProperties, TTSInputProcessor {

	private final static Logger spi_log = LoggerFactory.getLogger(MathCAT_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;
	private final MathCAT delegate;

	/**
	 * Creates an MathCAT service object.
	 */
	public MathCAT_SPI() {
		delegate = new MathCAT();
		spi_log.trace("Creating MathCAT");
		spi_props = new HashMap();
		spi_props.put("component.name", "MathCAT");
	}

	/**
	 * Deactivates this object.
	 */
	public void spi_deactivate() {
		// nothing to do
	}

	/**
	 * Gets properties of this object.
	 * @return the properties.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}

	@Override
	public boolean supportsInputMediaType(String mediaType) {
		return delegate.supportsInputMediaType(mediaType);
	}

	@Override
	public TTSInputProcessor forInputMediaType(String mediaType) throws UnsupportedOperationException {
		// Adds no media type check of its own, so any UnsupportedOperationException comes straight
		// from the delegate.
		return delegate.forInputMediaType(mediaType);
	}

	@Override
	public int getPriority() {
		// The priority is the delegate's, so this wrapper ranks the same as the MathCAT it wraps.
		return delegate.getPriority();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(Object o) {
		return delegate.equals(o);
	}
}
