/*
 * Builds the DAISY 2.02 to EPUB 3 module without a component container. The constructor records
 * the component name in a properties map, then uses ServiceLoader to find one XmlCatalogParser and
 * one ModuleRegistry, passes each to the inherited setter, and finally calls init(). The order
 * matters: both dependencies are set before init runs. If either lookup binds nothing, the
 * constructor throws a RuntimeException, so construction fails. spi_getProperties hands out the
 * map built here.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_daisy202_to_epub3_SPI extends Module_daisy202_to_epub3  implements ServiceWithProperties {

    private static final Logger spi_log = LoggerFactory.getLogger(Module_daisy202_to_epub3_SPI.class);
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
    public Module_daisy202_to_epub3_SPI() {
        spi_log.trace("Creating Module_daisy202_to_epub3");
        spi_props = new HashMap();
        spi_props.put("component.name","org.fensavia.pipeline.modules.impl.Module_daisy202_to_epub3");
        // binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        // With minRef and maxRef both 1, exactly one parser is bound. For example, if the loader
        // offers two parsers, refCount reaches 1 after the first setParser call, the loop breaks,
        // and the second parser is never fetched.
        int minRef = 1;
        int maxRef = 1;
        int refCount = 0;
        try {
            Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class).iterator();
            while (services.hasNext()) {
                // A failure while fetching or binding one service is logged, and the loop moves on
                // to the next one. refCount only grows after setParser returns, so a failed
                // service does not count.
                try {
                    XmlCatalogParser service = services.next();
                    setParser(service);
                    spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    // break if maxRef has been reached
                    if (maxRef > 0 && ++refCount == maxRef)
                        break;
                } catch (Throwable e) {
                    spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                }
            }
        } catch (Throwable e) {
            // This covers failures in creating the loader or in iterating over it. Control then
            // falls through to the refCount check, which throws because nothing was bound.
            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
        }
        // Reached with refCount 0 when no parser is found or every candidate failed. Construction
        // then aborts before the registry lookup and init.
        if (refCount < minRef) {
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        } else {
            spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        }
        // binding org.fensavia.pipeline.modules.ModuleRegistry
        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        // This uses the same one-and-only-one scheme as the parser lookup, with its own counters,
        // so the parser count cannot satisfy this check.
        int minRef1 = 1;
        int maxRef1 = 1;
        int refCount1 = 0;
        try {
            Iterator<ModuleRegistry> services = ServiceLoader.load(ModuleRegistry.class).iterator();
            while (services.hasNext()) {
                try {
                    ModuleRegistry service = services.next();
                    setModuleRegistry(service);
                    spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    // break if maxRef has been reached
                    if (maxRef1 > 0 && ++refCount1 == maxRef1)
                        break;
                } catch (Throwable e) {
                    spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
                }
            }
        } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
        }
        if (refCount1 < minRef1) {
            spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
            throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
        } else {
            spi_log.trace("Bound " + refCount1 + " org.fensavia.pipeline.modules.ModuleRegistry services.");
        }
        // activating Module_daisy202_to_epub3
        spi_log.trace("Activating Module_daisy202_to_epub3");
        // init runs only after both the parser and the registry have been set. If either lookup
        // failed, the constructor has already thrown.
        init();
    }

    public void spi_deactivate() {
    }


    /**
     * This returns the field itself, so a caller that modifies the map changes this instance's
     * properties. The map holds only component.name.
     */
    public Map spi_getProperties() {
        return spi_props;
    }
}
