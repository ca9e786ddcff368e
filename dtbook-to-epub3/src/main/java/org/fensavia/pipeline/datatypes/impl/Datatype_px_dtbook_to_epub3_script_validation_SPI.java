/*
 * Lets the datatype be created without an OSGi runtime. The no-argument constructor builds the
 * properties the @Component annotation declares and activates the object at once, so the instance
 * is ready as soon as it is constructed. spi_getProperties hands the stored map to callers of
 * ServiceWithProperties.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_dtbook_to_epub3_script_validation_SPI
        extends Datatype_px_dtbook_to_epub3_script_validation
        implements ServiceWithProperties {

        private static final Logger       spi_log         = LoggerFactory.getLogger(Datatype_px_dtbook_to_epub3_script_validation_SPI.class);
        private final Map                 spi_props;
        private boolean                   spi_deactivated = false;

        public Datatype_px_dtbook_to_epub3_script_validation_SPI() {
                spi_log.trace("Creating Datatype_px_dtbook_to_epub3_script_validation");
                // Besides the annotation's two properties, component.name is added by hand,
                // because outside OSGi nothing supplies it from the component name.
                spi_props = new HashMap();
                spi_props.put("component.name", "px:dtbook-to-epub3.script-validation");
                spi_props.put("data-type.id", "px:dtbook-to-epub3.script-validation");
                spi_props.put("data-type.url", "/data-types/dtbook-to-epub3.script-validation.xml");
                spi_log.trace("Activating Datatype_px_dtbook_to_epub3_script_validation");
                // A second, separate map goes to activate, so anything the base class does with
                // its argument leaves spi_props untouched.
                final HashMap props = new HashMap();
                props.put("component.name", "px:dtbook-to-epub3.script-validation");
                props.put("data-type.id", "px:dtbook-to-epub3.script-validation");
                props.put("data-type.url", "/data-types/dtbook-to-epub3.script-validation.xml");
                activate(props);
        }

        public void spi_deactivate() {
        }

        /**
         * Returns the live map, not a copy. A caller that modifies it changes what every later
         * caller sees.
         */
        public Map spi_getProperties() {
                return spi_props;
        }
}
