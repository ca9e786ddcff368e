/*
 * Builds the epub3-to-daisy202 module without OSGi by doing the service wiring in the constructor.
 * It finds providers through the ServiceLoader and binds exactly one XmlCatalogParser and then
 * exactly one ModuleRegistry through the inherited setters. Only after both are set does it call
 * init. If either lookup yields no usable provider, construction fails with a RuntimeException.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_epub3_to_daisy202_SPI extends Module_epub3_to_daisy202 implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(Module_epub3_to_daisy202_SPI.class);
    /**
     * Holds only the component name, and nothing here is passed to an activate method.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;
    public Module_epub3_to_daisy202_SPI() {
        spi_log.trace("Creating Module_epub3_to_daisy202");
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_epub3_to_daisy202");
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        // With minRef 1 and maxRef 1 the reference is mandatory and single: the loop stops at the
        // first successful bind, and the check after it rejects a count of zero.
        int minRef = 1, maxRef = 1, refCount = 0;
        try {
            Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> services = org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
            while (services.hasNext()) {
                // A provider that fails to load or whose setter throws is logged and skipped
                // without being counted, so the next candidate is tried. For example, if the first
                // parser throws in setParser and the second succeeds, refCount ends at 1 with the
                // second one bound.
                try {
                    org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service = services.next();
                    setParser(service);
                    spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    refCount++;
                    if (maxRef > 0 && refCount == maxRef) break;
                } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e); } }
        } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
        } if (refCount < minRef) {
            // Reached when there is no provider or every one failed. This includes failure of the
            // lookup itself, which the outer catch logs while leaving refCount at 0.
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        } else { spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services."); }
        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        // The counters are reset so that the registry binding is judged on its own.
        minRef = 1; maxRef = 1; refCount = 0;
        try {
            Iterator<org.fensavia.pipeline.modules.ModuleRegistry> services = org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
            while (services.hasNext()) {
                try {
                    org.fensavia.pipeline.modules.ModuleRegistry service = services.next();
                    setModuleRegistry(service);
                    spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    refCount++;
                    if (maxRef > 0 && refCount == maxRef) break;
                } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e); } }
        } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
        } if (refCount < minRef) {
            spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
            throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
        } else { spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.modules.ModuleRegistry services."); }
        spi_log.trace("Activating Module_epub3_to_daisy202");
        
        // Runs only after both setters have been called, because a missing reference throws above
        // and never reaches this line.
        init();
    }
    public void spi_deactivate() {}
    @Override
    public Map spi_getProperties() {
        return spi_props;
    }
}
