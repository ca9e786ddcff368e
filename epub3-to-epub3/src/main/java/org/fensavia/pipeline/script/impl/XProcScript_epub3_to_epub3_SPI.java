/*
 * Provides the same script service without OSGi. The constructor records the component name, id,
 * description, pipeline URL and version in spi_props, which spi_getProperties returns. It then
 * activates the instance with a second map holding identical entries, so a newly constructed
 * object is already activated.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_epub3_to_epub3_SPI extends XProcScript_epub3_to_epub3 implements ServiceWithProperties {
	private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_epub3_to_epub3_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;
	
	public XProcScript_epub3_to_epub3_SPI() {
		spi_log.trace("Creating XProcScript_epub3_to_epub3");
		
		// These five entries must match the annotation on the superclass so that both ways of
		// obtaining the script describe it identically.
		spi_props = new HashMap();
		spi_props.put("component.name", "epub3-to-epub3");
		spi_props.put("script.id", "epub3-to-epub3");
		spi_props.put("script.description", "Transforms an EPUB 3 publication into an EPUB 3 publication with audio and/or a braille rendition.");
		spi_props.put("script.url", "/xml/__processed__epub3-to-epub3.xpl");
		spi_props.put("script.version", "5.1.0");
		
		
		spi_log.trace("Activating XProcScript_epub3_to_epub3");
		
		// A distinct map is handed to activate, so changes it might make to its argument cannot
		// reach spi_props.
		HashMap props = new HashMap();
		props.put("component.name", "epub3-to-epub3");
		props.put("script.id", "epub3-to-epub3");
		props.put("script.description", "Transforms an EPUB 3 publication into an EPUB 3 publication with audio and/or a braille rendition.");
		props.put("script.url", "/xml/__processed__epub3-to-epub3.xpl");
		props.put("script.version", "5.1.0");
		
		activate(props);
		
	}
	
	
	public void spi_deactivate() {
		}
	
	
	public Map spi_getProperties() {
		return spi_props;
	}
}
