/*
 * Wraps one AWSPollyTTSService instance and exposes it as a service with a property map,
 * forwarding engine creation, names, toString and hashCode to it.
 */
package org.fensavia.pipeline.tts.aws.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.tts.TTSEngine;
import org.fensavia.pipeline.tts.TTSService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AWSPollyTTSService_SPI implements ServiceWithProperties, TTSService {
	
	private static final Logger spi_log = LoggerFactory.getLogger(AWSPollyTTSService_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;
	/**
	 * Created once per wrapper, so every engine request goes to the same delegate.
	 */
	private final AWSPollyTTSService delegate = new AWSPollyTTSService();
	
	public AWSPollyTTSService_SPI() {
		spi_log.trace("Creating AWSPollyTTSService");
		// The map starts with the single component.name entry, and spi_getProperties hands out
		// this same map, not a copy.
		spi_props = new HashMap();
		spi_props.put("component.name", "aws-tts-service");
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() {
		return spi_props;
	}
	
	@Override
	public TTSEngine newEngine(Map<String, String> properties)throws ServiceDisabledException, Throwable {
		// Exceptions from the delegate pass straight through.
		return delegate.newEngine(properties);
	}
	
	@Override
	public String getName() {
		return delegate.getName();
	}
	
	public String getDisplayName() {
		return delegate.getDisplayName();
	}
	
	@Override
	public String toString() {
		return delegate.toString();
	}
	
	@Override
	public int hashCode() {
		return delegate.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		return delegate.equals(o);
	}
}
