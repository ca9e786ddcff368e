/*
 * Builds the module without a component container by finding its two dependencies itself. The
 * constructor records the component name, then handles XmlCatalogParser and then ModuleRegistry in
 * turn. For each type it walks the services the project's ServiceLoader yields and passes the
 * first one that binds without throwing to the inherited setter. Only after both setters have been
 * called does it call init(). If either type yields no usable service, the constructor throws
 * RuntimeException, so init() never runs and no instance is produced.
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

public class Module_dtbook_to_rtf_SPI extends Module_dtbook_to_rtf implements ServiceWithProperties {

    private static final Logger spi_log = org.slf4j.LoggerFactory.getLogger(Module_dtbook_to_rtf_SPI.class);
    /**
     * Filled once in the constructor; spi_getProperties returns this same map object, not a copy.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;
    public Module_dtbook_to_rtf_SPI() {
        spi_log.trace("Creating Module_dtbook_to_rtf");
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_dtbook_to_rtf");
        // These three counters are reset before each dependency block. minRef is how many services
        // must bind, maxRef caps how many are bound (0 would mean no cap), and refCount counts
        // successful binds.
        int minRef, maxRef, refCount;

        //Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        minRef = 1;
        maxRef = 1;
        refCount = 0;
        try {
            // The outer catch covers failures while loading or iterating; they are logged, and
            // refCount is left for the minRef check below to judge.
            Iterator<XmlCatalogParser> ss = ServiceLoader.load(XmlCatalogParser.class).iterator();
            while (ss.hasNext()) {
                // If a provider fails to load or its setter throws, it is logged and skipped, and
                // the loop tries the next one without counting it.
                try {
                    XmlCatalogParser s = ss.next();
                    setParser(s);
                    spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + s.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(s)));
                    refCount++;
                    // With maxRef 1, the loop stops after the first successful bind; if two
                    // parsers are available, only the first reaches setParser.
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
        // If no provider is found, or every one fails, refCount stays 0, which is below 1, so
        // construction aborts instead of yielding a module with no parser.
        if (refCount < minRef) {
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        }
        spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");

        //Binding org.fensavia.pipeline.modules.ModuleRegistry
        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        // Same pattern as above, now for the registry, with the counters reset so the parser's
        // count does not carry over.
        minRef = 1;
        maxRef = 1;
        refCount = 0;
        try {
            Iterator<ModuleRegistry> ss = ServiceLoader.load(ModuleRegistry.class).iterator();
            while (ss.hasNext()) {
                try {
                    ModuleRegistry s = ss.next();
                    setModuleRegistry(s);
                    spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + s.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(s)));
                    refCount++;
                    if (maxRef > 0 && refCount == maxRef) {
                        break;
                    }
                } catch (Throwable e) {
                    spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
                }
            }
        } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
        }
        if (refCount < minRef) {
            spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
            throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
        }
        spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.modules.ModuleRegistry services.");
        spi_log.trace("Activating Module_dtbook_to_rtf");
        // init() is called only here, after both dependencies have been set.
        init();
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
}
