/*
 * Makes the script-validation datatype usable without an OSGi container. The no-argument
 * constructor records the same three properties the @Component annotation declares, then activates
 * the inherited service itself, so an instance is active as soon as it is built. spi_getProperties
 * returns the recorded map, and spi_deactivate does nothing.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_epub3_to_daisy3_script_validation_SPI extends Datatype_px_epub3_to_daisy3_script_validation implements ServiceWithProperties {
	private final static Logger spi_log = LoggerFactory.getLogger(Datatype_px_epub3_to_daisy3_script_validation_SPI.class);
	
	/**
	 * Filled once in the constructor and returned as the same mutable map on each
	 * spi_getProperties call.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Datatype_px_epub3_to_daisy3_script_validation_SPI() {
		spi_log.trace("Creating Datatype_px_epub3_to_daisy3_script_validation");
		spi_props = new HashMap();
		spi_props.put("component.name", "px:epub3-to-daisy3.script-validation");
		spi_props.put("data-type.id", "px:epub3-to-daisy3.script-validation");
		spi_props.put("data-type.url", "/data-types/epub3-to-daisy3.script-validation.xml");
		
		
		spi_log.trace("Activating Datatype_px_epub3_to_daisy3_script_validation");
		// Activation gets its own map, kept separate from spi_props, so the values must be changed
		// in both places and in the annotation to stay in step.
		HashMap props = new HashMap();
		props.put("component.name", "px:epub3-to-daisy3.script-validation");
		props.put("data-type.id", "px:epub3-to-daisy3.script-validation");
		props.put("data-type.url", "/data-types/epub3-to-daisy3.script-validation.xml");
		// Activation runs inside the constructor, so an unchecked exception from the base class's
		// activate makes construction itself fail.
		activate(props);
	}
	
	
	public void spi_deactivate() {
	}
			
	
	public Map spi_getProperties() {
		return spi_props;
	}
}
