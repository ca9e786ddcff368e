/*
 * Lets the module be created without OSGi. Its constructor performs the wiring that Declarative
 * Services would otherwise do, in the same order: bind an XmlCatalogParser, bind a ModuleRegistry,
 * then call init. Each service type is taken from ServiceLoader, and at most one instance is
 * bound. If either type is not found, construction fails with a RuntimeException before init runs.
 * spi_getProperties exposes the component name that the OSGi annotation would register.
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

public class Module_daisy3_utils_SPI extends Module_daisy3_utils implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(Module_daisy3_utils_SPI.class);
    private final Map spi_props;
    private boolean spi_deactivated = false;
    
    public Module_daisy3_utils_SPI() {
        spi_log.trace("Creating Module_daisy3_utils");
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_daisy3_utils");
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        // A minimum and maximum of 1 match the MANDATORY cardinality, so the loop stops after the
        // first successful bind.
        int parserMinRef = 1;
        int parserMaxRef = 1;
        int parserRefCount = 0;
        try {
            Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class).iterator();
            while (services.hasNext()) {
                // An error while binding one service is logged, and the loop goes on to the next.
                // If the first service throws and the second binds, the count ends at 1 and
                // construction proceeds.
                try {
                    XmlCatalogParser service = services.next();
                    setParser(service);
                    spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    parserRefCount++;
                    if (parserMaxRef > 0 && parserRefCount == parserMaxRef) {
                        break;
                    }
                } catch (Throwable e) {
                    spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                }
            }
        } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
        }
        // With no parser bound, the constructor throws, so init never sees a null parser.
        if (parserRefCount < parserMinRef) {
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        }
        spi_log.trace("Bound "+parserRefCount+ " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        int registryMinRef = 1;
        int registryMaxRef = 1;
        int registryRefCount = 0;
        try {
            Iterator<ModuleRegistry> services = ServiceLoader.load(ModuleRegistry.class).iterator();
            while (services.hasNext()) {
                try {
                    ModuleRegistry service = services.next();
                    setModuleRegistry(service);
                    spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    registryRefCount++;
                    if (registryMaxRef > 0 && registryRefCount == registryMaxRef) {
                        break;
                    }
                } catch (Throwable e) {
                    spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
                }
            }
        } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
        }
        // Same rule for the registry, which tryResolveComponent needs on every dependency check.
        if (registryRefCount < registryMinRef) {
            spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
            throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
        }
        spi_log.trace("Bound "+registryRefCount+ " org.fensavia.pipeline.modules.ModuleRegistry services.");
        spi_log.trace("Activating Module_daisy3_utils");
        // Runs only after both setters have succeeded, as the @Activate method would run under
        // OSGi.
        init();
    }
    
    public void spi_deactivate() {
    }

    /**
     * Returns the field itself, so callers see and share the same map.
     */
    public Map spi_getProperties() {
        return spi_props;
    }
}
