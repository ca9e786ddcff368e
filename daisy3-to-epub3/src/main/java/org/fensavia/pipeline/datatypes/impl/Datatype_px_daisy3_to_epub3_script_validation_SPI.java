/*
 * Lets the same datatype be created without OSGi through a no-argument constructor. The
 * constructor fills the map returned by spi_getProperties, then builds a matching map and calls
 * the inherited activate itself, as the container would for the annotated parent.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_daisy3_to_epub3_script_validation_SPI extends Datatype_px_daisy3_to_epub3_script_validation implements ServiceWithProperties {

	private final static Logger spi_log = LoggerFactory.getLogger(Datatype_px_daisy3_to_epub3_script_validation_SPI.class);

	private final Map spi_props;

	public Datatype_px_daisy3_to_epub3_script_validation_SPI() {

		spi_log.trace("Creating Datatype_px_daisy3_to_epub3_script_validation");
		spi_props = new HashMap();

		spi_props.put("component.name",
				"px:daisy3-to-epub3.script-validation");
		spi_props.put("data-type.id",
				"px:daisy3-to-epub3.script-validation");
		spi_props.put("data-type.url",
				"/data-types/daisy3-to-epub3.script-validation.xml");

		spi_log.trace("Activating Datatype_px_daisy3_to_epub3_script_validation");
		// A second map with the same three entries goes to activate, so the map exposed by
		// spi_getProperties is not the one used for activation; keep both in step with the
		// parent's @Component properties.
		Map props = new HashMap();

		props.put("component.name",
				"px:daisy3-to-epub3.script-validation");
		props.put("data-type.id",
				"px:daisy3-to-epub3.script-validation");
		props.put("data-type.url",
				"/data-types/daisy3-to-epub3.script-validation.xml");
		activate(props);
	}
	
	private boolean spi_deactivated = false;

	public void spi_deactivate() {
	}

	/**
	 * Returns the field itself, so a caller's changes show in later calls.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}
}
