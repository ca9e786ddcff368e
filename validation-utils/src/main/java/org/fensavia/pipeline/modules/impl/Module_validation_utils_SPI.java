/*
 * Builds the validation-utils module through a service-loading lookup instead of direct wiring.
 * The constructor binds one XmlCatalogParser through setParser, then one ModuleRegistry through
 * setModuleRegistry, and calls init only after both are bound. If either lookup binds nothing,
 * construction fails with a RuntimeException. The property map holds only the component name and
 * is exposed through spi_getProperties.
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

public class Module_validation_utils_SPI extends Module_validation_utils implements ServiceWithProperties {

    private static final Logger log = LoggerFactory.getLogger(Module_validation_utils_SPI.class);

    /**
     * Filled once in the constructor; spi_getProperties hands out this same map instance, not a
     * copy.
     */
    private final Map props;
    private boolean deactivated = false;
    public Module_validation_utils_SPI() {
        log.trace("Creating Module_validation_utils");
        props = new HashMap();
            props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_validation_utils");
        // Bind: XmlCatalogParser -> setParser
        int parserMinRef = 1;
        int parserMaxRef = 1;
        int parserRefCount = 0;
        log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        try {
            Iterator<XmlCatalogParser> iterator = ServiceLoader.load(XmlCatalogParser.class).iterator();
            while (iterator.hasNext()) {
                // A provider whose next() or setParser throws is logged and skipped without
                // counting, so the loop moves on to the next candidate.
                try {
                    XmlCatalogParser service = iterator.next();
                    setParser(service);
                    log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    parserRefCount++;
                    if (parserMaxRef > 0 && parserRefCount == parserMaxRef) {
                        break;
                    }
                } catch (Throwable e) {
                    log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                }
            }
        } catch (Throwable e) {
            log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
        }
        // Throwing here aborts construction before the registry is bound or init runs.
        if (parserRefCount < parserMinRef) {
            log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        }
        log.trace("Bound " + parserRefCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");


        // Bind: ModuleRegistry -> setModuleRegistry
        int registryMinRef = 1;
        int registryMaxRef = 1;
        int registryRefCount = 0;
        log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        try {
            Iterator<ModuleRegistry> iterator = ServiceLoader.load(ModuleRegistry.class).iterator();
            while (iterator.hasNext()) {
                try {
                    ModuleRegistry service = iterator.next();
                    setModuleRegistry(service);
                    log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    registryRefCount++;
                    if (registryMaxRef > 0 && registryRefCount == registryMaxRef) {
                        break;
                    }
                } catch (Throwable e) {
                    log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
                }
            }
        } catch (Throwable e) {
            log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
        }
        if (registryRefCount < registryMinRef) {
            log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
            throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
        }
        log.trace("Bound " + registryRefCount + " org.fensavia.pipeline.modules.ModuleRegistry services.");


        log.trace("Activating Module_validation_utils");
        // Runs last, so both setters have already received a service when init starts.
        init();
    }

    /**
     * The body is empty, so nothing bound in the constructor is released here.
     */
    public void spi_deactivate() {    }

    public Map spi_getProperties() {
        return props;
    }
}
