/*
 * Lets the script component be created without a container by copying the annotation's properties
 * into maps by hand. The constructor fills spi_props, which spi_getProperties returns. It then
 * builds a second map with the same entries and passes it to activate(), which forwards it to
 * XProcScriptService.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SPI (Service Provider Interface) wrapper class for component "XProcScript_daisy3_to_daisy202".
 * No OSGi imports required.
 */
public class XProcScript_daisy3_to_daisy202_SPI extends XProcScript_daisy3_to_daisy202
    
    implements ServiceWithProperties {

    
    /** Logger. */
    private static final Logger spi_log
        = LoggerFactory.getLogger(XProcScript_daisy3_to_daisy202_SPI.class);

    
    /** Properties in Map format. */
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    /**
     * No-arg constructor with dependencies injected via method calls.
     */
    public XProcScript_daisy3_to_daisy202_SPI() {
        spi_log.trace("Creating XProcScript_daisy3_to_daisy202");
        spi_props = new HashMap();
        // Here the component name is the script id rather than the class name, matching the name
        // given in the @Component annotation.
        spi_props.put("component.name", "daisy3-to-daisy202");
        spi_props.put("script.id", "daisy3-to-daisy202");
        spi_props.put("script.description", "Transforms an audio-only DAISY 3 DTB into an audio-only DAISY 2.02 DTB.");
        spi_props.put("script.url", "/xml/__processed__daisy3-to-daisy202.xpl");
        spi_props.put("script.version", "2.1.8");
        
        spi_log.trace("Activating XProcScript_daisy3_to_daisy202");
        // Because this is a separate map instance, whatever activate does with its argument does
        // not alter spi_props.
        Map properties = new HashMap();
        properties.put("component.name", "daisy3-to-daisy202");
        properties.put("script.id", "daisy3-to-daisy202");
        properties.put("script.description", "Transforms an audio-only DAISY 3 DTB into an audio-only DAISY 2.02 DTB.");
        properties.put("script.url", "/xml/__processed__daisy3-to-daisy202.xpl");
        properties.put("script.version", "2.1.8");
        activate(properties);
    }
    
    public void spi_deactivate() {}

    /**
     * Returns the live field rather than a copy.
     */
    public Map spi_getProperties() {
        return spi_props;
    }
}
