/*
 * Builds and activates the printing datatype without an OSGi runtime. The constructor sets the
 * same properties as the parent's annotation, calls activate with an equal map, and keeps
 * spi_props for spi_getProperties.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_obdalin_dtbook_to_pef_printing_SPI extends Datatype_obdalin_dtbook_to_pef_printing implements ServiceWithProperties {

    private final static Logger spi_log = LoggerFactory.getLogger(Datatype_obdalin_dtbook_to_pef_printing_SPI.class);

    /**
     * Reported properties, including component.name, which outside OSGi no container sets.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;

    public Datatype_obdalin_dtbook_to_pef_printing_SPI() {
        spi_log.trace("Creating Datatype_obdalin_dtbook_to_pef_printing");
        spi_props = new HashMap();
        spi_props.put("component.name", "obdalin:dtbook-to-pef-printing");
        spi_props.put("data-type.id", "obdalin:dtbook-to-pef-printing");
        spi_props.put("data-type.url", "/data-types/dtbook-to-pef-printing.xml");
        spi_log.trace("Activating Datatype_obdalin_dtbook_to_pef_printing");
        // Kept separate from spi_props so activate works on its own map and cannot alter the
        // reported one.
        HashMap props = new HashMap();
        props.put("component.name", "obdalin:dtbook-to-pef-printing");
        props.put("data-type.id", "obdalin:dtbook-to-pef-printing");
        props.put("data-type.url", "/data-types/dtbook-to-pef-printing.xml");
        activate(props);
    }

    public void spi_deactivate() {
    }

    /**
     * Returns the same mutable instance on every call.
     */
    public Map spi_getProperties() {
        return spi_props;
    }

}
