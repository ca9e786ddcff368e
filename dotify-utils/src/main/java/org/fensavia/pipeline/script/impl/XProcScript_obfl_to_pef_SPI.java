/*
 * Builds the obfl-to-pef script service without an OSGi container. The constructor stores a
 * property map with the annotation's values plus component.name, then calls activate itself with a
 * second map holding identical entries.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_obfl_to_pef_SPI extends XProcScript_obfl_to_pef implements ServiceWithProperties {
    private final static Logger spi_log = LoggerFactory.getLogger(XProcScript_obfl_to_pef_SPI.class);

    public XProcScript_obfl_to_pef_SPI() {
        spi_log.trace("Creating XProcScript_obfl_to_pef");
        spi_props = new HashMap();
        spi_props.put("component.name", "obfl-to-pef");
        spi_props.put("script.id", "obfl-to-pef");
        spi_props.put("script.description", "Transforms an Open Braille Formatting Language (OBFL) document into an embosser ready braille document.");
        spi_props.put("script.url", "/xml/__processed__obfl-to-pef.script.xpl");
        spi_props.put("script.version", "6.5.0");
        spi_log.trace("Activating XProcScript_obfl_to_pef");
        // A separate map object is passed to activate, so changes made to it leave spi_props
        // untouched.
        HashMap props = new HashMap();
        props.put("component.name", "obfl-to-pef");
        props.put("script.id", "obfl-to-pef");
        props.put("script.description", "Transforms an Open Braille Formatting Language (OBFL) document into an embosser ready braille document.");
        props.put("script.url", "/xml/__processed__obfl-to-pef.script.xpl");
        props.put("script.version", "6.5.0");
        activate(props);
    }

    /**
     * Performs no teardown and returns at once.
     */
    public void spi_deactivate() {
        return;
    }


    private final Map spi_props;
    /**
     * Returns the stored map itself, not a copy, so callers can change its entries.
     */
    public Map spi_getProperties() {
        return spi_props;
    }


    private boolean spi_deactivated = false;
}
