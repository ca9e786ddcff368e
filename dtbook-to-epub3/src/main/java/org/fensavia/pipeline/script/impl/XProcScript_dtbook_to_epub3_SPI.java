/*
 * Creates the dtbook-to-epub3 script service without an OSGi runtime. The constructor fills in the
 * properties the @Component annotation declares plus component.name, then activates the instance
 * immediately, so it is usable as soon as it is constructed. spi_getProperties exposes the stored
 * map.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_dtbook_to_epub3_SPI
        extends XProcScript_dtbook_to_epub3
        implements ServiceWithProperties {

        private static final Logger       spi_log         = LoggerFactory.getLogger(XProcScript_dtbook_to_epub3_SPI.class);
        private final Map                 spi_props;
        private boolean                   spi_deactivated = false;

        public XProcScript_dtbook_to_epub3_SPI() {
                spi_log.trace("Creating XProcScript_dtbook_to_epub3");
                // These values repeat the annotation's property list by hand. If the two drift
                // apart, the OSGi and non-OSGi paths publish different script metadata.
                spi_props = new HashMap();
                spi_props.put("component.name", "dtbook-to-epub3");
                spi_props.put("script.id", "dtbook-to-epub3");
                spi_props.put("script.description", "Transforms multiple DTBooks into EPUB 3 format");
                spi_props.put("script.url", "/xml/__processed__dtbook-to-epub3.xpl");
                spi_props.put("script.version", "2.8.0");
                spi_log.trace("Activating XProcScript_dtbook_to_epub3");
                // activate gets its own map rather than spi_props. Whatever the base class does
                // with its argument therefore cannot alter what spi_getProperties returns.
                final HashMap props = new HashMap();
                props.put("component.name", "dtbook-to-epub3");
                props.put("script.id", "dtbook-to-epub3");
                props.put("script.description", "Transforms multiple DTBooks into EPUB 3 format");
                props.put("script.url", "/xml/__processed__dtbook-to-epub3.xpl");
                props.put("script.version", "2.8.0");
                activate(props);
        }

        public void spi_deactivate() {
        }

        /**
         * Returns the live map, not a copy. Edits made by a caller persist for every later caller.
         */
        public Map spi_getProperties() {
                return spi_props;
        }
}
