/*
 * Creates and activates the script service without an OSGi container. The constructor fills
 * spi_props with the values the component annotation declares, plus component.name, then builds a
 * separate map with identical entries and passes it to activate. spi_getProperties returns the
 * first map. Any change to the annotation's properties has to be copied into both maps, or
 * container and non-container use will disagree.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_daisy3_to_mp3_SPI extends XProcScript_daisy3_to_mp3 implements ServiceWithProperties {
	
	private static final Logger				spi_log	= LoggerFactory.getLogger(XProcScript_daisy3_to_mp3_SPI.class);
    private final Map						spi_props;
    private boolean							spi_deactivated = false;

    public void spi_deactivate() {
    }
    
    /**
     * Because activation runs inside the constructor, an instance is ready as soon as it is
     * created and callers need no separate activate call.
     */
    public XProcScript_daisy3_to_mp3_SPI() {
	
		spi_log.trace("Creating XProcScript_daisy3_to_mp3");
		spi_props = new HashMap();
		spi_props.put("component.name", "daisy3-to-mp3");
		spi_props.put("script.id", "daisy3-to-mp3");
		spi_props.put("script.description", "Transforms a DAISY 3 publication into a folder structure with MP3 files suitable for playback on MegaVoice Envoy devices.");
		spi_props.put("script.url", "/xml/__processed__daisy3-to-mp3.script.xpl");
		spi_props.put("script.version", "1.2.10");
		
	
		spi_log.trace("Activating XProcScript_daisy3_to_mp3");
		{
			// Separate from spi_props, so changes activate makes to its argument never appear in
			// spi_getProperties.
			HashMap	props = new HashMap();
			props.put("component.name", "daisy3-to-mp3");
			props.put("script.id", "daisy3-to-mp3");
			props.put("script.description", "Transforms a DAISY 3 publication into a folder structure with MP3 files suitable for playback on MegaVoice Envoy devices.");
			props.put("script.url", "/xml/__processed__daisy3-to-mp3.script.xpl");
			props.put("script.version", "1.2.10");
			activate(props);
		}
	} 
    
    public Map spi_getProperties() { return spi_props; }
}
