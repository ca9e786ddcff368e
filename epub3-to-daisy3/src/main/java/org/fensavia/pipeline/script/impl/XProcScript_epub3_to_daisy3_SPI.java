/*
 * Lets the epub3-to-daisy3 script service be created without OSGi. The constructor fills spi_props
 * with the same five values the @Component annotation declares, then builds an identical second
 * map and calls activate with it, so the instance is active once constructed. spi_getProperties
 * returns the first map, and spi_deactivate is empty.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_epub3_to_daisy3_SPI extends XProcScript_epub3_to_daisy3 implements ServiceWithProperties {
	private final static Logger spi_log = LoggerFactory.getLogger(XProcScript_epub3_to_daisy3_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public XProcScript_epub3_to_daisy3_SPI() {
		spi_log.trace("Creating XProcScript_epub3_to_daisy3");
		spi_props = new HashMap();
		spi_props.put("component.name", "epub3-to-daisy3");
		spi_props.put("script.id", "epub3-to-daisy3");
		spi_props.put("script.description", "Transforms an EPUB 3 publication into DAISY 3.");
		spi_props.put("script.url", "/xml/__processed__epub3-to-daisy3.script.xpl");
		spi_props.put("script.version", "1.0.13");
		
		spi_log.trace("Activating XProcScript_epub3_to_daisy3");
		// Activation gets its own map rather than spi_props; any edit to these values must be made
		// in both maps and in the annotation to keep them consistent.
		HashMap props = new HashMap();
		props.put("component.name", "epub3-to-daisy3");
		props.put("script.id", "epub3-to-daisy3");
		props.put("script.description", "Transforms an EPUB 3 publication into DAISY 3.");
		props.put("script.url", "/xml/__processed__epub3-to-daisy3.script.xpl");
		props.put("script.version", "1.0.13");
		activate(props);
	}
	
	
	public void spi_deactivate() {
	}
			
	
	public Map spi_getProperties() {
		return spi_props;
	}
}
