/*
 * Exposes ColumnNumberFunction as a service under the component name saxon:column-number. The
 * superclass constructor runs first, then a property map holding that name is built, and
 * spi_getProperties returns that same map rather than a copy, so changes made through it are
 * shared.
 */
package org.idpf.epubcheck.util.saxon;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnNumberFunction_SPI extends ColumnNumberFunction implements ServiceWithProperties {
	
	private static final Logger spi_log = LoggerFactory.getLogger(ColumnNumberFunction_SPI.class);
	
	private final Map spi_props;
	
	private boolean spi_deactivated = false;
	
	public ColumnNumberFunction_SPI() {
		super();
		spi_log.trace("Creating ColumnNumberFunction");
		spi_props = new HashMap();
		spi_props.put("component.name", "saxon:column-number");
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() {
		return spi_props;
	}
	
}
