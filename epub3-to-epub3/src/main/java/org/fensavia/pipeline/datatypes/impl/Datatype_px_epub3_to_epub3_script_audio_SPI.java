/*
 * Provides the same datatype for use without OSGi. The constructor fills the property map that
 * spi_getProperties later returns. It then builds a second map with the same entries and activates
 * the instance with it, so the object is ready as soon as it is constructed.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_epub3_to_epub3_script_audio_SPI extends Datatype_px_epub3_to_epub3_script_audio implements ServiceWithProperties {
	private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_epub3_to_epub3_script_audio_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;
	
	public Datatype_px_epub3_to_epub3_script_audio_SPI() {
		spi_log.trace("Creating Datatype_px_epub3_to_epub3_script_audio");
		
		// These three entries mirror the component name and properties declared on the annotated
		// superclass.
		spi_props = new HashMap();
		spi_props.put("component.name", "px:epub3-to-epub3.script-audio");
		spi_props.put("data-type.id", "px:epub3-to-epub3.script-audio");
		spi_props.put("data-type.url", "/data-types/epub3-to-epub3.script-audio.xml");
		
		
		
		spi_log.trace("Activating Datatype_px_epub3_to_epub3_script_audio");
		
		// activate receives a separate map, so nothing it does with its argument can alter
		// spi_props.
		HashMap props = new HashMap();
		props.put("component.name", "px:epub3-to-epub3.script-audio");
		props.put("data-type.id", "px:epub3-to-epub3.script-audio");
		props.put("data-type.url", "/data-types/epub3-to-epub3.script-audio.xml");
		
		activate(props);
		
	}
	
	
	public void spi_deactivate() {
		}
	
	
	public Map spi_getProperties() {
		return spi_props;
	}
}
