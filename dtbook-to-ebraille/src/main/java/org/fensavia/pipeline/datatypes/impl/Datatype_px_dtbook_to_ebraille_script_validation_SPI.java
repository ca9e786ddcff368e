/*
 * Makes the same datatype usable without OSGi. The constructor fills in the properties that the
 * component annotation would supply and activates the instance itself, and spi_getProperties
 * exposes them through ServiceWithProperties.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_dtbook_to_ebraille_script_validation_SPI extends Datatype_px_dtbook_to_ebraille_script_validation implements org.fensavia.common.spi.ServiceWithProperties {
	
	private final static Logger spi_log = org.slf4j.LoggerFactory.getLogger(Datatype_px_dtbook_to_ebraille_script_validation_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Datatype_px_dtbook_to_ebraille_script_validation_SPI() {
		spi_log.trace("Creating Datatype_px_dtbook_to_ebraille_script_validation");
		
		// Mirrors the annotation's name, id and URL, so callers of spi_getProperties see the
		// values an OSGi container would.
		spi_props = new HashMap(); 
		spi_props.put("component.name", "px:dtbook-to-ebraille.script-validation");  
		spi_props.put("data-type.id", "px:dtbook-to-ebraille.script-validation");     
		spi_props.put("data-type.url", "/data-types/dtbook-to-ebraille.script-validation.xml");  
		
		spi_log.trace("Activating Datatype_px_dtbook_to_ebraille_script_validation");
		java.util.HashMap props = new java.util.HashMap();
		props.put("component.name", "px:dtbook-to-ebraille.script-validation");
		props.put("data-type.id", "px:dtbook-to-ebraille.script-validation");
		props.put("data-type.url", "/data-types/dtbook-to-ebraille.script-validation.xml");
		// Activation happens inside the constructor, so the datatype is ready as soon as the
		// instance exists.
		activate(props);
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() { return spi_props; }
	
}
