/*
 * Wraps SassMapDatatypeService so that a service loader can create it through a no-argument
 * constructor and read a property map that names the component. Deactivation does nothing.
 */
package org.fensavia.pipeline.css.sass.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SassMapDatatypeService_SPI extends SassMapDatatypeService implements org.fensavia.common.spi.ServiceWithProperties {
	
	private static final Logger log = LoggerFactory.getLogger(SassMapDatatypeService_SPI.class);

	@Override
	public java.util.Map spi_getProperties() {
		return props;
	}
	
	private final java.util.Map props;
	
	private boolean deactivated = false;

	public void spi_deactivate() {
		// nothing to do
	}
	
	public SassMapDatatypeService_SPI() {
		log.trace("Creating SassMapDatatypeService");
		props = new java.util.HashMap();
		// The name stored here is the fully qualified name of the superclass, without the _SPI
		// suffix.
		props.put("component.name","org.fensavia.pipeline.css.sass.impl.SassMapDatatypeService");
		
	}
}
