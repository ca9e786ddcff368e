/*
 * Creates and activates the upgrader script service without OSGi. The constructor builds the same
 * property pairs as the parent's @Component annotation twice. One copy is kept for
 * spi_getProperties, and the other is passed to activate, which the constructor calls at once, so
 * each new instance is already active. The component name is added to both maps, just as OSGi
 * would supply it.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_daisy3_upgrader_SPI extends XProcScript_daisy3_upgrader implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_daisy3_upgrader_SPI.class);
    private final Map spi_props;
    private boolean spi_deactivated = false;
    
    public XProcScript_daisy3_upgrader_SPI() {
        spi_log.trace("Creating XProcScript_daisy3_upgrader");
        spi_props = new HashMap();
        spi_props.put("component.name", "daisy3-upgrader");
        spi_props.put("script.id", "daisy3-upgrader");
        spi_props.put("script.description", "Upgrades a DAISY 3 publication from version 1.1.0 (Z39.86-2002) to version 2005 (Z39.86-2005).");
        spi_props.put("script.url", "/xml/__processed__daisy3-upgrader.script.xpl");
        spi_props.put("script.version", "4.2.1");
        spi_log.trace("Activating XProcScript_daisy3_upgrader");
        // A separate map is built for activate, so any change activate makes to its argument
        // leaves spi_props as it was.
        HashMap props = new HashMap();
        props.put("component.name", "daisy3-upgrader");
        props.put("script.id", "daisy3-upgrader");
        props.put("script.description", "Upgrades a DAISY 3 publication from version 1.1.0 (Z39.86-2002) to version 2005 (Z39.86-2005).");
        props.put("script.url", "/xml/__processed__daisy3-upgrader.script.xpl");
        props.put("script.version", "4.2.1");
        activate(props);
    }
    
    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
}
