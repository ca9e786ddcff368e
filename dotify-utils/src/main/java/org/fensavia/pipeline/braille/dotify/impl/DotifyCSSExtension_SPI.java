/*
 * Subclasses DotifyCSSExtension so it can be found as a ServiceWithProperties. The inherited
 * behaviour is unchanged; construction only logs and records the fully qualified component name.
 */
package org.fensavia.pipeline.braille.dotify.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DotifyCSSExtension_SPI extends DotifyCSSExtension implements ServiceWithProperties {
    
    private static final Logger spi_log = LoggerFactory.getLogger(DotifyCSSExtension_SPI.class);
    
    
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    
    public DotifyCSSExtension_SPI() {
        spi_log.trace("Creating DotifyCSSExtension");
        
        // set config properties
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.braille.dotify.impl.DotifyCSSExtension");
        
    }
    
    
    public void spi_deactivate() {
        
        
    }
    
    
    
    /**
     * Returns the constructor's map itself, not a copy, so it holds its single entry unless a
     * caller adds more.
     */
    public Map spi_getProperties() {
        return spi_props;
        
    }
    
}
