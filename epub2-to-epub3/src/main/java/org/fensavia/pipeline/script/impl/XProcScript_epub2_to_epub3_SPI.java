/*
 * Makes the epub2-to-epub3 script available without an OSGi container. The constructor fills a
 * property map with the five values the component annotation declares, then activates the script
 * with an equal but separate map, so each instance is active once constructed. spi_getProperties
 * returns the first map itself.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({
        "unused"
})
public class XProcScript_epub2_to_epub3_SPI extends XProcScript_epub2_to_epub3 implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_epub2_to_epub3_SPI.class);

    private final Map spi_props;

    private boolean spi_deactivated = false;

    public XProcScript_epub2_to_epub3_SPI() {
        super();
        spi_log.trace("Creating XProcScript_epub2_to_epub3");
        spi_props = new HashMap<String,Object>();
            spi_props.put("component.name", "epub2-to-epub3");
            spi_props.put("script.id", "epub2-to-epub3");
            spi_props.put("script.description", "Upgrades an EPUB 2 publication to EPUB 3.");
            spi_props.put("script.url", "/xml/__processed__epub2-to-epub3.script.xpl");
            spi_props.put("script.version", "1.1.5");
        spi_log.trace("Activating XProcScript_epub2_to_epub3");
        // Kept separate from spi_props, so changes made through spi_getProperties never reach the
        // map that activate received; both maps must be edited together to keep their values
        // matching.
        Map map = new HashMap();
        map.put("component.name", "epub2-to-epub3");
        map.put("script.id", "epub2-to-epub3");
        map.put("script.description", "Upgrades an EPUB 2 publication to EPUB 3.");
        map.put("script.url", "/xml/__processed__epub2-to-epub3.script.xpl");
        map.put("script.version", "1.1.5");
        super.activate(map);
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
}
