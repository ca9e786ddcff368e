/*
 * Registers StylesheetParametersDatatypeService as a service by subclassing it and adding a
 * properties map whose only entry, "component.name", holds the superclass's fully qualified name.
 */
package org.fensavia.pipeline.css.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StylesheetParametersDatatypeService_SPI extends StylesheetParametersDatatypeService implements ServiceWithProperties {

	private final static Logger spi_log = LoggerFactory.getLogger(StylesheetParametersDatatypeService_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public StylesheetParametersDatatypeService_SPI() {
		super();
		spi_log.trace("Creating StylesheetParametersDatatypeService");
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.css.impl.StylesheetParametersDatatypeService");
	}

	public void spi_deactivate() {
	}

	/**
	 * Returns the map itself rather than a copy, so a caller's changes persist across calls.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}
}
