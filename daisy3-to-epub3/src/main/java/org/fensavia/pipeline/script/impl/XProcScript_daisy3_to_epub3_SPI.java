/*
 * Makes the daisy3-to-epub3 script usable without OSGi. The no-argument constructor records the
 * five script properties for spi_getProperties, then calls the inherited activate with a second
 * map holding the same entries, as the container would do for the annotated parent.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_daisy3_to_epub3_SPI extends XProcScript_daisy3_to_epub3 implements ServiceWithProperties {

	private final static Logger spi_log = LoggerFactory.getLogger(XProcScript_daisy3_to_epub3_SPI.class);

	private final Map spi_props;

	public XProcScript_daisy3_to_epub3_SPI() {

		spi_log.trace("Creating XProcScript_daisy3_to_epub3");
		spi_props = new HashMap();

		spi_props.put("component.name",
				"daisy3-to-epub3");
		spi_props.put("script.id",
				"daisy3-to-epub3");
		spi_props.put("script.description",
				"Transforms a DAISY 3 publication into an EPUB 3 publication.");
		spi_props.put("script.url",
				"/xml/xproc/__processed__daisy3-to-epub3.xpl");
		spi_props.put("script.version",
				"3.1.5");

		spi_log.trace("Activating XProcScript_daisy3_to_epub3");
		// These entries must match both spi_props and the parent's @Component properties, or the
		// script would be described one way and activated another.
		Map props = new HashMap();

		props.put("component.name",
				"daisy3-to-epub3");
		props.put("script.id",
				"daisy3-to-epub3");
		props.put("script.description",
				"Transforms a DAISY 3 publication into an EPUB 3 publication.");
		props.put("script.url",
				"/xml/xproc/__processed__daisy3-to-epub3.xpl");
		props.put("script.version",
				"3.1.5");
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
