/*
 * Creates the script component without a component container. The constructor fills spi_props with
 * the same values that the parent's @Component annotation declares. It then builds a second map
 * with identical entries and calls activate with it, doing the activation step the container would
 * otherwise perform.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_daisy202_to_epub3_SPI extends XProcScript_daisy202_to_epub3  implements ServiceWithProperties {

    private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_daisy202_to_epub3_SPI.class);
    /**
      * Properties associated to this service.
      */
    private final Map spi_props;
    

    /**
      * Instance deactivation flag.
      */
    private boolean spi_deactivated = false;

    /**
     * Default constructor.
     */
    public XProcScript_daisy202_to_epub3_SPI() {
        spi_log.trace("Creating XProcScript_daisy202_to_epub3");
        spi_props = new HashMap();
        // The keys and values repeat the annotation's name and property entries. Changing the
        // annotation without changing these lines makes the two ways of loading the script
        // disagree.
        spi_props.put("component.name","daisy202-to-epub3");
        spi_props.put("script.id","daisy202-to-epub3");
        spi_props.put("script.description","Transforms a DAISY 2.02 publication into an EPUB 3 publication.");
        spi_props.put("script.url","/xml/daisy202-to-epub3.xpl");
        spi_props.put("script.version","2.1.5");
        // activating XProcScript_daisy202_to_epub3
        spi_log.trace("Activating XProcScript_daisy202_to_epub3");
        // A separate map is passed to activate, so whatever activate does with its argument leaves
        // spi_props untouched.
        final HashMap props = new HashMap();
        props.put("component.name","daisy202-to-epub3");
        props.put("script.id","daisy202-to-epub3");
        props.put("script.description","Transforms a DAISY 2.02 publication into an EPUB 3 publication.");
        props.put("script.url","/xml/daisy202-to-epub3.xpl");
        props.put("script.version","2.1.5");
        activate(props);
    }

    public void spi_deactivate() {
    }


    /**
     * This returns the field itself rather than a copy.
     */
    public Map spi_getProperties() {
        return spi_props;
    }
}
