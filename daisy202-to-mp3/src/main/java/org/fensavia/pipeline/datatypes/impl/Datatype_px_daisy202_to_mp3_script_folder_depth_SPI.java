/*
 * Lets the data type be created without an OSGi container. The no-argument constructor builds the
 * same properties that the component annotation declares, plus component.name. It keeps one map to
 * report through spi_getProperties and activates the inherited component with a second, separate
 * map.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Wrap service as a service provider.
*/
public class Datatype_px_daisy202_to_mp3_script_folder_depth_SPI extends Datatype_px_daisy202_to_mp3_script_folder_depth implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_daisy202_to_mp3_script_folder_depth_SPI.class);

	/**
	 * Properties returned to service-provider callers, set once in the constructor.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Datatype_px_daisy202_to_mp3_script_folder_depth_SPI() {
	    spi_log.trace("Creating Datatype_px_daisy202_to_mp3_script_folder_depth");
	    Map props = new HashMap();
	    props.put("component.name", "px:daisy202-to-mp3.script-folder-depth");
	    props.put("data-type.id", "px:daisy202-to-mp3.script-folder-depth");
	    props.put("data-type.url", "/data-types/daisy202-to-mp3.script-folder-depth.xml");
	    this.spi_props = props;

	    spi_log.trace("Activating Datatype_px_daisy202_to_mp3_script_folder_depth");
	    // A separate map with the same entries goes to activate, so anything done to it during
	    // activation does not reach spi_props.
	    Map props_ = new HashMap();
	    props_.put("component.name", "px:daisy202-to-mp3.script-folder-depth");
	    props_.put("data-type.id", "px:daisy202-to-mp3.script-folder-depth");
	    props_.put("data-type.url", "/data-types/daisy202-to-mp3.script-folder-depth.xml");
	    activate(props_);
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
	    return spi_props;
	}
}
