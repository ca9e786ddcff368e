/*
 * Builds the same script component for use outside an OSGi runtime. The no-argument constructor
 * fills a property map matching the annotation values of the parent class, then calls activate
 * itself, because no component runtime will. spi_getProperties returns that map.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_dtbook_to_ebraille_SPI extends XProcScript_dtbook_to_ebraille implements ServiceWithProperties {
	
	private final static Logger log = LoggerFactory.getLogger(XProcScript_dtbook_to_ebraille_SPI.class);
	
	private final Map properties;
	private boolean deactivated = false;
	
	public XProcScript_dtbook_to_ebraille_SPI() {
		log.trace("Creating XProcScript_dtbook_to_ebraille");
		properties = new HashMap();
		properties.put("component.name", "dtbook-to-ebraille");
		properties.put("script.id", "dtbook-to-ebraille");
		properties.put("script.description", "Converts a DTBook to an eBraille publication");
		properties.put("script.url", "/xml/__processed__dtbook-to-ebraille.script.xpl");
		properties.put("script.version", "1.2.0");
		log.trace("Activating XProcScript_dtbook_to_ebraille");
		// activate gets a copy, so changes made to its argument do not reach the map returned by
		// spi_getProperties.
		HashMap props = new HashMap(properties);
		activate(props);
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() {
		return properties;
	}
}
