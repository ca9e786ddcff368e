/*
 * Presents a FallbackMathMLProcessor as a loadable service. Each TTSInputProcessor query is passed
 * to one delegate built with the wrapper, as are toString, hashCode and equals, and a fixed
 * property map gives the component name.
 */
package org.fensavia.pipeline.mathml.tts.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.tts.TTSInputProcessor;

public class FallbackMathMLProcessor_SPI implements ServiceWithProperties, TTSInputProcessor {
	private final static org.slf4j.Logger spi_log = org.slf4j.LoggerFactory.getLogger(FallbackMathMLProcessor_SPI.class);
	/**
	 * Instance initializer that fills the map once per wrapper; spi_getProperties returns this
	 * same HashMap, not a copy.
	 */
	private final Map spi_props;{
		spi_log.trace("Creating FallbackMathMLProcessor");
		spi_props = new HashMap();
		spi_props.put("component.name","FallbackMathMLProcessor");
	}
	public void spi_deactivate(){}
	public Map spi_getProperties(){return spi_props;}
	
	private boolean spi_deactivated = false;
	
	
	/**
	 * Built per wrapper, so two wrappers never share a processor.
	 */
	private final FallbackMathMLProcessor delegate = new FallbackMathMLProcessor();
	
	
	public boolean supportsInputMediaType(String mimeType) {
		return this.delegate.supportsInputMediaType(mimeType);
	}
	public TTSInputProcessor forInputMediaType(String mimeType) throws UnsupportedOperationException {
		return this.delegate.forInputMediaType(mimeType);
	}
	public int getPriority() {
		return this.delegate.getPriority();
	}
	public String toString() {
		return this.delegate.toString();
	}
	public int hashCode() {
		return this.delegate.hashCode();
	}
	public boolean equals(Object obj) {
		return this.delegate.equals(obj);
	}
	
}
