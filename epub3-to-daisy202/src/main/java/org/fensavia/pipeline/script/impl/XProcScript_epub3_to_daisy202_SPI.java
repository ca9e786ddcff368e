/*
 * Creates and activates the epub3-to-daisy202 script service without OSGi. The constructor repeats
 * the five properties of the component annotation, stores one map for spi_getProperties and passes
 * another to activate before returning.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_epub3_to_daisy202_SPI extends XProcScript_epub3_to_daisy202 implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_epub3_to_daisy202_SPI.class);
    /**
     * Set once in the constructor and returned directly by spi_getProperties. It holds the same
     * five entries as the map given to activate.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;
    public XProcScript_epub3_to_daisy202_SPI() {
        spi_log.trace("Creating XProcScript_epub3_to_daisy202");
        spi_props = new HashMap();
        spi_props.put("component.name", "epub3-to-daisy202");
        spi_props.put("script.id", "epub3-to-daisy202");
        spi_props.put("script.description", "Transforms an EPUB 3 publication into DAISY 2.02.");
        spi_props.put("script.url", "/xml/xproc/__processed__epub3-to-daisy202.xpl");
        spi_props.put("script.version", "2.2.11");
        spi_log.trace("Activating XProcScript_epub3_to_daisy202");
        
        java.util.HashMap props = new java.util.HashMap();
        props.put("component.name", "epub3-to-daisy202");
        props.put("script.id", "epub3-to-daisy202");
        props.put("script.description", "Transforms an EPUB 3 publication into DAISY 2.02.");
        props.put("script.url", "/xml/xproc/__processed__epub3-to-daisy202.xpl");
        props.put("script.version", "2.2.11");
        // Called from the constructor, so an exception thrown during the superclass activation
        // means the object is never constructed.
        activate(props);
    }
    public void spi_deactivate() {}
    @Override
    public Map spi_getProperties() {
        return spi_props;
    }
}
