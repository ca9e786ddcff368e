/*
 * Lets the epub-to-daisy script service be created without an OSGi runtime: the constructor builds
 * the id, description, pipeline path and version the component annotation declares, plus
 * component.name, keeps one map for spi_getProperties and activates itself with a second map
 * holding the same five entries. The object is activated as soon as construction returns.
 */
package org.fensavia.pipeline.script.impl;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_epub_to_daisy_SPI extends XProcScript_epub_to_daisy implements ServiceWithProperties {
        
        private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_epub_to_daisy_SPI.class);
        private final java.util.Map spi_props;
        private boolean spi_deactivated = false;
        
        public XProcScript_epub_to_daisy_SPI() {
                spi_log.trace("Creating XProcScript_epub_to_daisy");
                spi_props = new java.util.HashMap();
                
                spi_props.put("component.name", "epub-to-daisy");
                spi_props.put("script.id", "epub-to-daisy");
                spi_props.put("script.description", "Transforms an EPUB 2 or EPUB 3 publication into DAISY 2.02 and DAISY 3.");
                spi_props.put("script.url", "/xml/__processed__epub-to-daisy.script.xpl");
                spi_props.put("script.version", "1.5.0");
                
                spi_log.trace("Activating XProcScript_epub_to_daisy");
                // Built apart from spi_props, so edits to the map spi_getProperties returns never
                // reach the one the activation received.
                java.util.Map props = new java.util.HashMap();
                props.put("component.name", "epub-to-daisy");
                props.put("script.id", "epub-to-daisy");
                props.put("script.description", "Transforms an EPUB 2 or EPUB 3 publication into DAISY 2.02 and DAISY 3.");
                props.put("script.url", "/xml/__processed__epub-to-daisy.script.xpl");
                props.put("script.version", "1.5.0");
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
