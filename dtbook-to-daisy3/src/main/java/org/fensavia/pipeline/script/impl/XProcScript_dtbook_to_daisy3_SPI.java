/*
 * Builds the dtbook-to-daisy3 script service without a component container. It reproduces the
 * properties that the parent's @Component annotation declares, and the constructor activates the
 * service itself, so it is ready as soon as it is created. One copy of the properties is kept for
 * spi_getProperties, and a separate copy is handed to activate.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_dtbook_to_daisy3_SPI extends XProcScript_dtbook_to_daisy3 implements
        ServiceWithProperties {

    /**
     * Logger instance.
     */
    private static final Logger spi_log = LoggerFactory
            .getLogger(XProcScript_dtbook_to_daisy3_SPI.class);
    /**
     * Map of service properties.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;

    public XProcScript_dtbook_to_daisy3_SPI() {
        spi_log.trace("Creating XProcScript_dtbook_to_daisy3");
        spi_props = new HashMap();
        // These values must stay in step with the parent's annotation and with the map passed to
        // activate below.
        spi_props.put("component.name", "dtbook-to-daisy3");
        spi_props.put("script.id", "dtbook-to-daisy3");
        spi_props.put("script.description",
                "Transforms DTBook into DAISY 3 format");
        spi_props.put("script.url", "/xml/__processed__dtbook-to-daisy3.xpl");
        spi_props.put("script.version", "4.1.0");

        spi_log.trace("Activating XProcScript_dtbook_to_daisy3");
        // A second, independent map is passed to activate, so what activate receives is never the
        // instance returned by spi_getProperties.
        HashMap props = new HashMap();
        props.put("component.name", "dtbook-to-daisy3");
        props.put("script.id", "dtbook-to-daisy3");
        props.put("script.description",
                "Transforms DTBook into DAISY 3 format");
        props.put("script.url", "/xml/__processed__dtbook-to-daisy3.xpl");
        props.put("script.version", "4.1.0");
        activate(props);
    }

    /**
     * Does nothing; the activated state set in the constructor is left unchanged.
     */
    public void spi_deactivate() {
    }

    @Override
    public Map spi_getProperties() {
        return spi_props;
    }
}
