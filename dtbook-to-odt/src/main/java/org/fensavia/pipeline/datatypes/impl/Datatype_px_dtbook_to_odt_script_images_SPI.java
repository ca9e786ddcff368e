/*
 * Lets the images datatype be created without an OSGi container. The constructor builds the same
 * properties that the component annotation declares and keeps one copy for spi_getProperties. It
 * then activates itself with a second, identical copy, so an instance is ready once constructed.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_dtbook_to_odt_script_images_SPI extends Datatype_px_dtbook_to_odt_script_images implements ServiceWithProperties {

    private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_dtbook_to_odt_script_images_SPI.class);
    private       final Map    spi_props;
    private             boolean spi_deactivated = false;

    public Datatype_px_dtbook_to_odt_script_images_SPI() {
        spi_log.trace("Creating Datatype_px_dtbook_to_odt_script_images");
        spi_props = new HashMap();
        spi_props.put("component.name","px:dtbook-to-odt.script-images");
        spi_props.put("data-type.id","px:dtbook-to-odt.script-images");
        spi_props.put("data-type.url","/data-types/dtbook-to-odt.script-images.xml");
        spi_log.trace("Activating Datatype_px_dtbook_to_odt_script_images");
        // A separate map object goes to activate, so anything done to that map leaves spi_props
        // untouched.
        HashMap props = new HashMap();
        props.put("component.name","px:dtbook-to-odt.script-images");
        props.put("data-type.id","px:dtbook-to-odt.script-images");
        props.put("data-type.url","/data-types/dtbook-to-odt.script-images.xml");
        activate(props);
    }

    /**
     * Has no effect; the instance stays in its activated state.
     */
    public void spi_deactivate() {

    }

    /**
     * Returns the stored map itself, not a copy, so a caller's changes are seen by every later
     * caller.
     */
    public Map spi_getProperties() {
        return spi_props;
    }

    

}
