/*
 * Makes the hyphenation datatype usable without a component framework. The constructor records the
 * same three properties that the annotation declares, then activates the object at once with an
 * equal but separate map. Construction and activation therefore happen together, and
 * spi_getProperties returns the first map to whoever discovered the service.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_html_to_pef_script_hyphenation_at_page_breaks_SPI extends Datatype_px_html_to_pef_script_hyphenation_at_page_breaks implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_html_to_pef_script_hyphenation_at_page_breaks_SPI.class);
    private final Map spi_props;
    private boolean spi_deactivated = false;

    public Datatype_px_html_to_pef_script_hyphenation_at_page_breaks_SPI() {
    	spi_log.trace("Creating Datatype_px_html_to_pef_script_hyphenation_at_page_breaks");
        spi_props = new HashMap<>();
        spi_props.put("component.name", "px:html-to-pef.script-hyphenation-at-page-breaks");
        spi_props.put("data-type.id", "px:html-to-pef.script-hyphenation-at-page-breaks");
        spi_props.put("data-type.url", "/data-types/html-to-pef.script-hyphenation-at-page-breaks.xml");
        
        spi_log.trace("Activating Datatype_px_html_to_pef_script_hyphenation_at_page_breaks");
        // This map is separate from spi_props, so any change activate makes to its argument leaves
        // the reported properties untouched.
        Map props = new HashMap();
        props.put("component.name", "px:html-to-pef.script-hyphenation-at-page-breaks");
        props.put("data-type.id", "px:html-to-pef.script-hyphenation-at-page-breaks");
        props.put("data-type.url", "/data-types/html-to-pef.script-hyphenation-at-page-breaks.xml");
        // Runs the parent's single-argument activate, which passes the parent class, not this
        // subclass, on to the base.
        activate(props);
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }



}
