/*
 * Creates the daisy3-to-daisy202 module outside a component container and wires its dependencies
 * by hand. The constructor first records the component name in a property map. It then looks up
 * providers of two types through ServiceLoader, first XmlCatalogParser and then ModuleRegistry,
 * and hands one of each to its setter. If either type ends up with no bound provider, construction
 * fails with a RuntimeException. init() runs only after both setters have been called, and
 * spi_getProperties exposes the property map to whoever loaded this class.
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

/**
 * SPI (Service Provider Interface) wrapper class for component "Module_daisy3_to_daisy202".
 * No OSGi imports required.
 */
public class Module_daisy3_to_daisy202_SPI extends Module_daisy3_to_daisy202
    
    implements ServiceWithProperties {

    
    /** Logger. */
    private static final Logger spi_log
        = LoggerFactory.getLogger(Module_daisy3_to_daisy202_SPI.class);

    
    /** Properties in Map format. */
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    /**
     * No-arg constructor with dependencies injected via method calls.
     */
    public Module_daisy3_to_daisy202_SPI() {
        spi_log.trace("Creating Module_daisy3_to_daisy202");
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_daisy3_to_daisy202");
        /*
         * Bind services to fields.
         */
        int minRef = 1;
        // minRef and maxRef set the bounds on how many providers get bound. With both at 1, the
        // first provider that binds successfully ends the loop, and having none bound is fatal. A
        // maxRef of 0 or less would turn off the early break and bind every provider in turn.
        int maxRef = 1;

        // Bind setParser() services
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        int refCount = 0;
        try {
            // Get all service providers using SPI
            Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class).iterator();
            while (services.hasNext()) {
                // A failure in next() or setParser() is logged here and the loop moves on to the
                // next provider, so refCount counts only successful bindings. For example, if the
                // first provider throws and the second binds, refCount ends at 1.
                try {
                    // Get next provider and call method
                    XmlCatalogParser service = services.next();
                    setParser(service);
                    spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    refCount++;
                    if (maxRef > 0 && refCount == maxRef) {
                        break;
                    }
                    
                } catch (Throwable e) {
                    spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                }
            }
        
        } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
        }
        // Throwing here aborts construction, so the registry is never bound and init() is never
        // reached.
        if (refCount < minRef) {
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        }
        spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");

        // Bind setModuleRegistry() services
        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        // The registry is bound with the same one-required, at-most-one rule as the parser.
        int minRef1 = 1;
        int maxRef1 = 1;
        int refCount1 = 0;
        try {
            // Get all service providers using SPI
            Iterator<ModuleRegistry> services = ServiceLoader.load(ModuleRegistry.class).iterator();
            while (services.hasNext()) {
                try {
                    // Get next provider and call method
                    ModuleRegistry service = services.next();
                    setModuleRegistry(service);
                    spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    refCount1++;
                    if (maxRef1 > 0 && refCount1 == maxRef1) {
                        break;
                    }
                    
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
        }
        spi_log.trace("Bound " + refCount1 + " org.fensavia.pipeline.modules.ModuleRegistry services.");
        
        spi_log.trace("Activating Module_daisy3_to_daisy202");
        // Activation comes last because by this point both setParser and setModuleRegistry have
        // received a provider.
        init();
    }
    
    public void spi_deactivate() {}

    /**
     * Returns the same map instance held in the field, so any change a caller makes to it shows in
     * later calls.
     */
    public Map spi_getProperties() {
        return spi_props;
    }
}
