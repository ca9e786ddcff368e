/*
 * Lets the validation datatype be created without an OSGi runtime: the constructor builds the
 * properties the component annotation declares plus component.name, keeps one map for
 * spi_getProperties and activates itself with a second map holding the same entries. The object is
 * activated as soon as construction returns.
 */
package org.fensavia.pipeline.datatypes.impl;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_epub_to_daisy_script_validation_SPI extends Datatype_px_epub_to_daisy_script_validation implements ServiceWithProperties {
        
        private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_epub_to_daisy_script_validation_SPI.class);
        private final java.util.Map spi_props;
        private boolean spi_deactivated = false;
        
        public Datatype_px_epub_to_daisy_script_validation_SPI() {
                spi_log.trace("Creating Datatype_px_epub_to_daisy_script_validation");
                spi_props = new java.util.HashMap();
                
                spi_props.put("component.name", "px:epub-to-daisy.script-validation");
                spi_props.put("data-type.id", "px:epub-to-daisy.script-validation");
                spi_props.put("data-type.url", "/data-types/epub-to-daisy.script-validation.xml");
                
                spi_log.trace("Activating Datatype_px_epub_to_daisy_script_validation");
                // A second map with identical entries goes to activate, so edits to the map
                // spi_getProperties returns never reach the one the activation received.
                java.util.Map props = new java.util.HashMap();
                props.put("component.name", "px:epub-to-daisy.script-validation");
                props.put("data-type.id", "px:epub-to-daisy.script-validation");
                props.put("data-type.url", "/data-types/epub-to-daisy.script-validation.xml");
                activate(props);
        }
        
        public void spi_deactivate() {
                
        }
        
        /**
         * Returns the live map rather than a copy, so a caller that changes it changes what later
         * callers see.
         */
        public java.util.Map spi_getProperties() {
                return spi_props;
        }
        
}
