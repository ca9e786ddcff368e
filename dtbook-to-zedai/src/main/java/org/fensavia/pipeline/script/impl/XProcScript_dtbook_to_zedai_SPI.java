/*
 * Creates and activates the dtbook-to-zedai script service without OSGi: the constructor rebuilds
 * the @Component properties by hand, keeps one copy for spi_getProperties and passes another to
 * activate.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_dtbook_to_zedai_SPI extends XProcScript_dtbook_to_zedai implements ServiceWithProperties {

	private final static Logger spi_log = LoggerFactory.getLogger(XProcScript_dtbook_to_zedai_SPI.class);
	/**
	 * Entries are literal copies of the superclass annotation, so a change to one must be repeated
	 * in the other to keep both paths alike.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public XProcScript_dtbook_to_zedai_SPI() {
		super();
		// Copy SCR metadata to SPI properties
		spi_log.trace("Creating XProcScript_dtbook_to_zedai");
		spi_props = new HashMap();
		spi_props.put("component.name", "dtbook-to-zedai");
		spi_props.put("script.id", "dtbook-to-zedai");
		spi_props.put("script.description", "Transforms DTBook XML into ZedAI XML.");
		spi_props.put("script.url", "/xml/__processed__dtbook-to-zedai.xpl");
		spi_props.put("script.version", "4.2.0");
		
		// Activate
		spi_log.trace("Activating XProcScript_dtbook_to_zedai");
		HashMap props = new HashMap();
		props.put("component.name", "dtbook-to-zedai");
		props.put("script.id", "dtbook-to-zedai");
		props.put("script.description", "Transforms DTBook XML into ZedAI XML.");
		props.put("script.url", "/xml/__processed__dtbook-to-zedai.xpl");
		props.put("script.version", "4.2.0");
		// Activation happens inside the constructor, so the object is ready as soon as the loader
		// creates it; activate gets its own map, not spi_props.
		activate(props);
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
