/*
 * Makes the script-validation datatype usable without an OSGi container. The constructor builds
 * the same properties that the component annotation declares and calls activate itself, so each
 * new instance is already active once constructed. The property map is kept for spi_getProperties,
 * which returns that map itself rather than a copy.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({
                "unused"
})
public class Datatype_px_epub2_to_epub3_script_validation_SPI extends Datatype_px_epub2_to_epub3_script_validation implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_epub2_to_epub3_script_validation_SPI.class);

    private final Map spi_props;

    private boolean spi_deactivated = false;

    public Datatype_px_epub2_to_epub3_script_validation_SPI() {
        super();
        spi_log.trace("Creating Datatype_px_epub2_to_epub3_script_validation");
        spi_props = new HashMap<String,Object>();
            spi_props.put("component.name", "px:epub2-to-epub3.script-validation");
            spi_props.put("data-type.id", "px:epub2-to-epub3.script-validation");
            spi_props.put("data-type.url", "/data-types/epub2-to-epub3.script-validation.xml");
        spi_log.trace("Activating Datatype_px_epub2_to_epub3_script_validation");
        // A second, separate map with the same entries goes to activate, so changes made through
        // the map from spi_getProperties never reach what activation received; both maps must be
        // edited together to keep their values matching.
        Map map = new HashMap();
        map.put("component.name", "px:epub2-to-epub3.script-validation");
        map.put("data-type.id", "px:epub2-to-epub3.script-validation");
        map.put("data-type.url", "/data-types/epub2-to-epub3.script-validation.xml");
        super.activate(map);
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
}
