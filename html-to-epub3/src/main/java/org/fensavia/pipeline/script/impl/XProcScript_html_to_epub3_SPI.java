/*
 * Lets the html-to-epub3 script be created through a no-argument constructor: the constructor
 * fills the map that spi_getProperties returns, then calls activate itself with a map of the same
 * entries, doing what the @Activate annotation asks a DS runtime to do.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_html_to_epub3_SPI extends XProcScript_html_to_epub3 implements ServiceWithProperties {
	
	private final static Logger spi_log = LoggerFactory.getLogger(XProcScript_html_to_epub3_SPI.class);
	
	/**
	 * Service properties.
	 */
	private final Map spi_props;
	
	// Whether the service has been deactivated.
	private boolean spi_deactivated = false;
	
	/**
	 * Constructor. Sets the service properties and activates the component.
	 */
	public XProcScript_html_to_epub3_SPI() {
		spi_log.trace("Creating XProcScript_html_to_epub3");
		
		// Initialize all SPI properties.
		spi_props = new HashMap();
		// These values mirror the @Component annotation's name and properties, so a change to one
		// must be repeated in the other.
		spi_props.put("component.name","html-to-epub3");
		spi_props.put("script.id","html-to-epub3");
		spi_props.put("script.description","Transforms (X)HTML documents into an EPUB 3 publication.");
		spi_props.put("script.url","/xml/xproc/html-to-epub3.xpl");
		spi_props.put("script.version","2.5.2");
		
		// Activate the DS component.
		spi_log.trace("Activating XProcScript_html_to_epub3");
		// This is a separate HashMap from spi_props, so activate and callers of spi_getProperties
		// never receive the same instance.
		Map componentProperties = new HashMap();
		componentProperties.put("component.name","html-to-epub3");
		componentProperties.put("script.id","html-to-epub3");
		componentProperties.put("script.description","Transforms (X)HTML documents into an EPUB 3 publication.");
		componentProperties.put("script.url","/xml/xproc/html-to-epub3.xpl");
		componentProperties.put("script.version","2.5.2");
		activate(componentProperties);
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() {
		return spi_props;
	}
	
}
