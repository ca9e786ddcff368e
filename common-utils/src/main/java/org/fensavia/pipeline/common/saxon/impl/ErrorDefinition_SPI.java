/*
 * Adds a service property map to ErrorDefinition by subclassing it, so the function behaviour is
 * inherited rather than delegated, and only the component name is recorded.
 */
package org.fensavia.pipeline.common.saxon.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorDefinition_SPI extends ErrorDefinition
	implements
		ServiceWithProperties {

	private final static Logger log = LoggerFactory.getLogger(ErrorDefinition_SPI.class);
	private final Map                                props;
	private boolean                                 deactivated = false;

	public ErrorDefinition_SPI () {
		// The parent is built first, and the property map is filled after it.
		super();
		
		log.trace("Creating ErrorDefinition");
			props = new HashMap<>();
			props.put("component.name", "pf:error");
	
	}
	
	public void spi_deactivate() {}

	public Map spi_getProperties() {
		return this.props;
	}
	
	
	
}
