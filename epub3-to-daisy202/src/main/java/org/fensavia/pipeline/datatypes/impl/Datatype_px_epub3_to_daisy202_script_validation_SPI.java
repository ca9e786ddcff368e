/*
 * Lets the script-validation datatype be created without OSGi. The constructor rebuilds the same
 * three properties that the component annotation declares, keeps one map for spi_getProperties and
 * passes another to activate, so the object is already activated when construction returns.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_epub3_to_daisy202_script_validation_SPI extends Datatype_px_epub3_to_daisy202_script_validation implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_epub3_to_daisy202_script_validation_SPI.class);
    /**
     * Filled once in the constructor and returned as is by spi_getProperties, so callers get this
     * map itself.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;
    public Datatype_px_epub3_to_daisy202_script_validation_SPI() {
        spi_log.trace("Creating Datatype_px_epub3_to_daisy202_script_validation");
        spi_props = new HashMap();
        spi_props.put("component.name", "px:epub3-to-daisy202.script-validation");
        spi_props.put("data-type.id", "px:epub3-to-daisy202.script-validation");
        spi_props.put("data-type.url", "/data-types/epub3-to-daisy202.script-validation.xml");
        spi_log.trace("Activating Datatype_px_epub3_to_daisy202_script_validation");
        
        // A separate map is given to activate, which keeps spi_props apart from whatever activate
        // does with its argument.
        java.util.HashMap props = new java.util.HashMap();
        props.put("component.name", "px:epub3-to-daisy202.script-validation");
        props.put("data-type.id", "px:epub3-to-daisy202.script-validation");
        props.put("data-type.url", "/data-types/epub3-to-daisy202.script-validation.xml");
        activate(props);
    }
    public void spi_deactivate() {}
    @Override
    public Map spi_getProperties() {
        return spi_props;
    }
}
