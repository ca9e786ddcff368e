/*
 * Makes the datatype usable without an OSGi container. The constructor fills spi_props with the
 * values the component annotation declares, plus component.name, then calls activate itself with a
 * second map holding the same entries. A plain no-argument instantiation therefore yields an
 * activated service whose properties spi_getProperties returns. Any change to the annotation's
 * properties has to be copied into both maps here.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_daisy3_to_mp3_script_folder_depth_SPI extends Datatype_px_daisy3_to_mp3_script_folder_depth implements ServiceWithProperties {
	
	private static final Logger				spi_log	= LoggerFactory.getLogger(Datatype_px_daisy3_to_mp3_script_folder_depth_SPI.class);
    private final Map						spi_props;
    private boolean							spi_deactivated = false;

    public void spi_deactivate() {
    }
    
    public Datatype_px_daisy3_to_mp3_script_folder_depth_SPI() {
	
		spi_log.trace("Creating Datatype_px_daisy3_to_mp3_script_folder_depth");
		spi_props = new HashMap();
		// component.name mirrors the @Component name, which a container would add to the
		// properties by itself.
		spi_props.put("component.name", "px:daisy3-to-mp3.script-folder-depth");
		spi_props.put("data-type.id", "px:daisy3-to-mp3.script-folder-depth");
		spi_props.put("data-type.url", "/data-types/daisy3-to-mp3.script-folder-depth.xml");
		
	
		spi_log.trace("Activating Datatype_px_daisy3_to_mp3_script_folder_depth");
		{
			// A separate map is passed to activate, so any change activate makes to its argument
			// never shows up in spi_getProperties.
			HashMap	props = new HashMap();
			props.put("component.name", "px:daisy3-to-mp3.script-folder-depth");
			props.put("data-type.id", "px:daisy3-to-mp3.script-folder-depth");
			props.put("data-type.url", "/data-types/daisy3-to-mp3.script-folder-depth.xml");
			activate(props);
		}
	} 
    
    public Map spi_getProperties() { return spi_props; }
}
