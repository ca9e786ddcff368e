/*
 * Builds the same script service without an OSGi container. The constructor fills the map that
 * spi_getProperties returns with the component name and the four script properties that the
 * @Component annotation declares. It then calls activate itself with a second map holding the same
 * entries, as a container would. spi_deactivate does nothing.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;

public class XProcScript_dtbook_to_rtf_SPI extends XProcScript_dtbook_to_rtf implements ServiceWithProperties {

    private static final Logger spi_log = org.slf4j.LoggerFactory.getLogger(XProcScript_dtbook_to_rtf_SPI.class);
    private final Map spi_props;
    private boolean spi_deactivated = false;
    public XProcScript_dtbook_to_rtf_SPI() {
        spi_log.trace("Creating XProcScript_dtbook_to_rtf");
        spi_props = new HashMap();
        spi_props.put("component.name", "dtbook-to-rtf");
        spi_props.put("script.id", "dtbook-to-rtf");
        spi_props.put("script.description", "Transforms a DTBook (DAISY 3 XML) document into an RTF (Rich Text Format).");
        spi_props.put("script.url", "/xml/dtbook-to-rtf.xpl");
        spi_props.put("script.version", "2.0.14");
        spi_log.trace("Activating XProcScript_dtbook_to_rtf");
        // activate receives its own map rather than spi_props. When a value changes, both maps and
        // the annotation must be updated together.
        HashMap props = new HashMap();
        props.put("component.name", "dtbook-to-rtf");
        props.put("script.id", "dtbook-to-rtf");
        props.put("script.description", "Transforms a DTBook (DAISY 3 XML) document into an RTF (Rich Text Format).");
        props.put("script.url", "/xml/dtbook-to-rtf.xpl");
        props.put("script.version", "2.0.14");
        activate(props);
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
}
