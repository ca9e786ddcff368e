/*
 * Makes the script service usable outside an OSGi container. The constructor fills in the
 * properties that the component annotation declares, keeps one map for spi_getProperties and
 * activates the inherited component with an identical second map, as the OSGi runtime would.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Wrap service as a service provider.
*/
public class XProcScript_daisy202_to_mp3_SPI extends XProcScript_daisy202_to_mp3 implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_daisy202_to_mp3_SPI.class);

	/**
	 * Reported by spi_getProperties; the keys mirror the annotation, plus component.name.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public XProcScript_daisy202_to_mp3_SPI() {
	    spi_log.trace("Creating XProcScript_daisy202_to_mp3");
	    Map props = new HashMap();
	    props.put("component.name", "daisy202-to-mp3");
	    props.put("script.id", "daisy202-to-mp3");
	    props.put("script.description", "Transforms a DAISY 2.02 publication into a folder structure with MP3 files suitable for playback on MegaVoice Envoy devices.");
	    props.put("script.url", "/xml/__processed__daisy202-to-mp3.script.xpl");
	    props.put("script.version", "1.1.9");
	    this.spi_props = props;

	    // Activation happens inside the constructor, so an instance is ready as soon as it is
	    // built.
	    spi_log.trace("Activating XProcScript_daisy202_to_mp3");
	    Map props_ = new HashMap();
	    props_.put("component.name", "daisy202-to-mp3");
	    props_.put("script.id", "daisy202-to-mp3");
	    props_.put("script.description", "Transforms a DAISY 2.02 publication into a folder structure with MP3 files suitable for playback on MegaVoice Envoy devices.");
	    props_.put("script.url", "/xml/__processed__daisy202-to-mp3.script.xpl");
	    props_.put("script.version", "1.1.9");
	    activate(props_);
	}

	public void spi_deactivate() {
	}

	/**
	 * Returns the map built in the constructor itself, not a copy.
	 */
	public Map spi_getProperties() {
	    return spi_props;
	}
}
