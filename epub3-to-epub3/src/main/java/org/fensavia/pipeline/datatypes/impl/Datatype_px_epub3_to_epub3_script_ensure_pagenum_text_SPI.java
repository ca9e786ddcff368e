/*
 * Offers the same datatype outside OSGi. The constructor stores the component name, datatype id
 * and URL in spi_props, which spi_getProperties returns unchanged. It then activates itself with
 * an identical but separate map, so callers get a fully activated instance straight from the
 * constructor.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_epub3_to_epub3_script_ensure_pagenum_text_SPI extends Datatype_px_epub3_to_epub3_script_ensure_pagenum_text implements ServiceWithProperties {
	private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_epub3_to_epub3_script_ensure_pagenum_text_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;
	
	public Datatype_px_epub3_to_epub3_script_ensure_pagenum_text_SPI() {
		spi_log.trace("Creating Datatype_px_epub3_to_epub3_script_ensure_pagenum_text");
		
		// Keep these values equal to the component annotation on the superclass, since both
		// describe the same service.
		spi_props = new HashMap();
		spi_props.put("component.name", "px:epub3-to-epub3.script-ensure-pagenum-text");
		spi_props.put("data-type.id", "px:epub3-to-epub3.script-ensure-pagenum-text");
		spi_props.put("data-type.url", "/data-types/epub3-to-epub3.script-ensure-pagenum-text.xml");
		
		
		spi_log.trace("Activating Datatype_px_epub3_to_epub3_script_ensure_pagenum_text");
		
		// A fresh map keeps whatever activate does with its argument away from spi_props.
		HashMap props = new HashMap();
		props.put("component.name", "px:epub3-to-epub3.script-ensure-pagenum-text");
		props.put("data-type.id", "px:epub3-to-epub3.script-ensure-pagenum-text");
		props.put("data-type.url", "/data-types/epub3-to-epub3.script-ensure-pagenum-text.xml");
		
		activate(props);
		
	}
	
	
	public void spi_deactivate() {
		}
	
	
	public Map spi_getProperties() {
		return spi_props;
	}
}
