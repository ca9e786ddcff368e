/*
 * Subclasses OBFLExtension to add a ServiceWithProperties view. Construction logs a trace message
 * and stores the fully qualified component name in a one-entry map, and all extension behaviour is
 * inherited unchanged.
 */
package org.fensavia.pipeline.braille.dotify.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OBFLExtension_SPI extends OBFLExtension implements ServiceWithProperties {
    
    private static final Logger spi_log = LoggerFactory.getLogger(OBFLExtension_SPI.class);
    
    
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    
    public OBFLExtension_SPI() {
        spi_log.trace("Creating OBFLExtension");
        
        // set config properties
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.braille.dotify.impl.OBFLExtension");
        
    }
    
    
    public void spi_deactivate() {
        
        
    }
    
    
    
    /**
     * Hands out the live map, the same instance on every call.
     */
    public Map spi_getProperties() {
        return spi_props;
        
    }
    
}
