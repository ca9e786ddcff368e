/*
 * Exposes the inherited shift-string-set step provider as a service with properties, identified by
 * a component name and a step type that the constructor stores once in a map.
 */
package org.fensavia.pipeline.braille.css.calabash.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CssShiftStringSetStep_Provider_SPI extends org.fensavia.pipeline.braille.css.calabash.impl.CssShiftStringSetStep.Provider implements org.fensavia.common.spi.ServiceWithProperties {
    private static final Logger spi_log
        = LoggerFactory.getLogger(org.fensavia.pipeline.braille.css.calabash.impl.CssShiftStringSetStep_Provider_SPI.class);
    private final Map spi_props;
    private boolean spi_deactivated = false;
    public CssShiftStringSetStep_Provider_SPI() {
        spi_log.trace("Creating CssShiftStringSetStep.Provider");
        spi_props = new HashMap();
        spi_props.put("component.name", "css:shift-string-set");
        // The type is the step's qualified name in braces form, with the namespace URI inside the
        // braces and the local name after them.
        spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/braille-css}shift-string-set");
    }

    public void spi_deactivate() {}

    public Map spi_getProperties() { return spi_props; }

}
