/*
 * Makes TemporaryBrailleTranslatorProvider findable with a property map by subclassing it rather
 * than wrapping it. All provider behaviour is inherited, and the subclass adds only a trace log
 * and the component name.
 */
package org.fensavia.pipeline.braille.dotify.calabash.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemporaryBrailleTranslatorProvider_SPI extends TemporaryBrailleTranslatorProvider implements ServiceWithProperties {
    
    private static final Logger spi_log = LoggerFactory.getLogger(TemporaryBrailleTranslatorProvider_SPI.class);
    
    
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    
    public TemporaryBrailleTranslatorProvider_SPI() {
        spi_log.trace("Creating TemporaryBrailleTranslatorProvider");
        
        // set config properties
        spi_props = new HashMap();
        // The component name is the short class name, unlike the fully qualified names used by the
        // other wrappers in this package.
        spi_props.put("component.name", "TemporaryBrailleTranslatorProvider");
        
    }
    
    
    public void spi_deactivate() {
        
        
    }
    
    
    
    public Map spi_getProperties() {
        return spi_props;
        
    }
    
}
