/*
 * Lets the DTBook to DAISY 3 module be built without a component container, using a ServiceLoader
 * lookup to find its dependencies. The constructor binds one XmlCatalogParser and then one
 * ModuleRegistry through the inherited setters, and only then calls init(). If either dependency
 * cannot be bound, it throws a RuntimeException, so init() never runs on a half-wired module. A
 * fixed property map names the component for callers of spi_getProperties.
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

public class Module_dtbook_to_daisy3_SPI extends Module_dtbook_to_daisy3 implements
    ServiceWithProperties {

    /**
     * Logger instance.
     */
    private static final Logger spi_log = LoggerFactory
            .getLogger(Module_dtbook_to_daisy3_SPI.class);
    /**
     * Map of service properties.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;

    /**
     * Binding order matters: both setters must have run before init(), which is the last step.
     */
    public Module_dtbook_to_daisy3_SPI() {
        spi_log.trace("Creating Module_dtbook_to_daisy3");
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_dtbook_to_daisy3");
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        // With minRef and maxRef both 1, exactly one provider is required, and any providers after
        // the first bound one are ignored.
        int minRef = 1;
        int maxRef = 1;
        int refCount = 0;
        try {
            Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class)
                    .iterator();
            while (services.hasNext()) {
                try {
                    XmlCatalogParser service = services.next();
                    setParser(service);
                    spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: "
                            + service.getClass().getName() + "@"
                            + Integer.toHexString(System.identityHashCode(service)));
                    refCount++;
                    // A maxRef of zero or less would remove the upper limit and bind every
                    // provider found.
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
        // Example: no provider is found, so refCount is 0, which is less than 1, and construction
        // aborts here before the registry is bound.
        if (refCount < minRef) {
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        } else {
            spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        }
        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        int minRef1 = 1;
        int maxRef1 = 1;
        int refCount1 = 0;
        // Same bind-one-or-fail pattern as for the catalog parser, using separate counters.
        try {
            Iterator<ModuleRegistry> services = ServiceLoader.load(ModuleRegistry.class)
                    .iterator();
            while (services.hasNext()) {
                try {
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
        // Reached only after a parser was bound; if no registry is found, construction still fails
        // and init() is skipped.
        if (refCount1 < minRef1) {
            spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
            throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
        } else {
            spi_log.trace("Bound " + refCount1 + " org.fensavia.pipeline.modules.ModuleRegistry services.");
        }
        spi_log.trace("Activating Module_dtbook_to_daisy3");
        init();
    }

    public void spi_deactivate() {
    }

    @Override
    public Map spi_getProperties() {
        // Returns the same map instance on every call, so changes made by a caller affect later
        // calls.
        return spi_props;
    }
}
