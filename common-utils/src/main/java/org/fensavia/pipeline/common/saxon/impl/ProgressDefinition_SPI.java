/*
 * Adds a service property map to ProgressDefinition by subclassing it, so the function behaviour
 * is inherited and only the component name is recorded.
 */
package org.fensavia.pipeline.common.saxon.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDefinition_SPI extends ProgressDefinition
	implements
		ServiceWithProperties {

	private final static Logger log = LoggerFactory.getLogger(ProgressDefinition_SPI.class);
	private final Map                                props;
	private boolean                                 deactivated = false;

	public ProgressDefinition_SPI () {
		// The parent is set up first, and then this instance's map is created and filled.
		super();
		
		log.trace("Creating ProgressDefinition");
			props = new HashMap<>();
			props.put("component.name", "pf:progress");
	
	}
	
	public void spi_deactivate() {}

	public Map spi_getProperties() {
		return this.props;
	}
	
	
	
}
