/*
 * Makes the same datatype usable through plain service loading: the no-argument constructor fills
 * in the properties the OSGi annotations would supply and activates the instance itself, and
 * spi_getProperties exposes them.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_dtbook_to_zedai_script_validation_SPI extends Datatype_px_dtbook_to_zedai_script_validation implements ServiceWithProperties {
	
	private final static Logger spi_log = LoggerFactory.getLogger(Datatype_px_dtbook_to_zedai_script_validation_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;
	
	public Datatype_px_dtbook_to_zedai_script_validation_SPI() {
		super();
		// Copy SCR metadata to SPI properties
		spi_log.trace("Creating Datatype_px_dtbook_to_zedai_script_validation");
		spi_props = new HashMap();
		spi_props.put("component.name", "px:dtbook-to-zedai.script-validation");
		spi_props.put("data-type.id", "px:dtbook-to-zedai.script-validation");
		spi_props.put("data-type.url", "/data-types/dtbook-to-zedai.script-validation.xml");
		// Activate
		spi_log.trace("Activating Datatype_px_dtbook_to_zedai_script_validation");
		// A separate map with the same entries goes to activate, so whatever activate does with it
		// leaves spi_props untouched.
		HashMap props = new HashMap();
		props.put("component.name", "px:dtbook-to-zedai.script-validation");
		props.put("data-type.id", "px:dtbook-to-zedai.script-validation");
		props.put("data-type.url", "/data-types/dtbook-to-zedai.script-validation.xml");
		activate(props);
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() {
		return spi_props;
	}
}
