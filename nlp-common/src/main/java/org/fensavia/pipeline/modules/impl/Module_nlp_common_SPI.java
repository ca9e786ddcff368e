/*
 * Wires Module_nlp_common for use through a service loader: construction fills a property map,
 * binds one XmlCatalogParser through setParser, then calls activate, so the module is ready once
 * the constructor returns. The property map is exposed through spi_getProperties.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_nlp_common_SPI extends Module_nlp_common implements ServiceWithProperties {

    private static final Logger log = LoggerFactory.getLogger(Module_nlp_common_SPI.class);
    /**
     * Holds only component.name; spi_getProperties returns this same map instance rather than a
     * copy.
     */
    private final Map properties;
    private boolean deactivated = false;

    public Module_nlp_common_SPI() {
        log.trace("Creating Module_nlp_common");
        properties = new HashMap();
        properties.put("component.name", "org.fensavia.pipeline.modules.impl.Module_nlp_common");
        {
            log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
            // With minRef and maxRef both 1, the first parser that binds ends the loop, and
            // binding none aborts construction with a RuntimeException.
            int minRef = 1;
            int maxRef = 1;
            int refCount = 0;
            try {
                for (final Iterator<XmlCatalogParser> i = ServiceLoader.load(XmlCatalogParser.class).iterator(); i.hasNext();) {
                    try {
                        XmlCatalogParser service = i.next();
                        setParser(service);
                        log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                        refCount++;
                        if (maxRef > 0 && refCount == maxRef)
                            break;
                    } catch (Throwable e) {
                        // A failure on one provider is logged and the loop moves on to the next,
                        // so one broken provider does not stop binding.
                        log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                    }
                }
            } catch (Throwable e) {
                log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
            }
            if (refCount < minRef) {
                log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
                throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            }
            log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        }
        log.trace("Activating Module_nlp_common");
        // Reached only once a parser is bound, because a missing parser throws above.
        activate();
    }

    public void spi_deactivate() {}

    public Map spi_getProperties() {
        return properties;
    }
}
