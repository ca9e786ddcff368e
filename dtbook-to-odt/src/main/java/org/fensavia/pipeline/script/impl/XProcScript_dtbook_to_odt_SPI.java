/*
 * Creates the dtbook-to-odt script service without an OSGi container. The constructor fills one
 * map with the script's id, description, url and version for spi_getProperties. It then activates
 * itself with a second map holding the same five entries, so the script is usable right after
 * construction.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_dtbook_to_odt_SPI extends XProcScript_dtbook_to_odt implements ServiceWithProperties {

    private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_dtbook_to_odt_SPI.class);
    private       final Map    spi_props;
    private             boolean spi_deactivated = false;

    public XProcScript_dtbook_to_odt_SPI() {
        spi_log.trace("Creating XProcScript_dtbook_to_odt");
        spi_props = new HashMap();
        spi_props.put("component.name","dtbook-to-odt");
        spi_props.put("script.id","dtbook-to-odt");
        spi_props.put("script.description","Transforms a DTBook (DAISY 3 XML) document into an ODT (OpenDocument Text).");
        spi_props.put("script.url","/xml/__processed__dtbook-to-odt.xpl");
        spi_props.put("script.version","2.1.16");
        spi_log.trace("Activating XProcScript_dtbook_to_odt");
        // A second map with identical entries is given to activate, so the map returned by
        // spi_getProperties is never the object that activate received.
        HashMap props = new HashMap();
        props.put("component.name","dtbook-to-odt");
        props.put("script.id","dtbook-to-odt");
        props.put("script.description","Transforms a DTBook (DAISY 3 XML) document into an ODT (OpenDocument Text).");
        props.put("script.url","/xml/__processed__dtbook-to-odt.xpl");
        props.put("script.version","2.1.16");
        activate(props);
    }

    /**
     * Has no effect; the instance stays in its activated state.
     */
    public void spi_deactivate() {

    }

    /**
     * Returns the stored map itself, not a copy, so a caller's changes show up for every later
     * caller.
     */
    public Map spi_getProperties() {
        return spi_props;
    }

    

}
