/*
 * Builds the epub2-to-epub3 module without an OSGi container. The constructor looks up one
 * XmlCatalogParser and then one ModuleRegistry through ServiceLoader, passes each to the matching
 * setter of the superclass, and calls init only after both are bound. If either lookup binds
 * nothing, the constructor throws a RuntimeException, so no instance is produced and init never
 * runs. The properties map carries only the component name.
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

@SuppressWarnings({
        "unused"
})
public class Module_epub2_to_epub3_SPI extends Module_epub2_to_epub3 implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(Module_epub2_to_epub3_SPI.class);

    private final Map spi_props;

    private boolean spi_deactivated = false;

    public Module_epub2_to_epub3_SPI() {
        super();
        spi_log.trace("Creating Module_epub2_to_epub3");
        spi_props = new HashMap<String,Object>();
            spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_epub2_to_epub3");
            // @Reference org.fensavia.pipeline.xmlcatalog.XmlCatalogParser
            {
                // Exactly one service is required and accepted. A count below minRef fails
                // construction, and maxRef stops the loop after the first successful bind; a
                // maxRef of zero would leave the count unbounded.
                int minRef = 1;
                int maxRef = 1;
                int refCount = 0;
                spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
                try {
                    Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class).iterator();
                    while (services.hasNext()) {
                        // A failure while fetching or binding one provider is logged, and the loop
                        // moves on to the next one, so refCount counts only providers whose setter
                        // returned normally. For example, if the first parser throws from
                        // setParser and the second succeeds, refCount becomes 1 and the loop
                        // breaks.
                        try {
                            XmlCatalogParser service = services.next();
                            setParser(service);
                            spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                            refCount++;
                            if (maxRef > 0 && refCount == maxRef)
                                break;
                        } catch (Throwable e) {
                            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                        }
                    }
                } catch (Throwable e) {
                    // Reached when loading or iterating the providers fails as a whole; refCount
                    // then keeps whatever was bound so far, and the check below decides the
                    // outcome.
                    spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
                }
                // Throwing here ends the constructor, so a missing parser also means the
                // ModuleRegistry block never runs.
                if (refCount < minRef) {
                    String message = "No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found";
                    spi_log.warn(message);
                    throw new RuntimeException(message);
                } else
                    spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
            }
            // @Reference org.fensavia.pipeline.modules.ModuleRegistry
            {
                // Same binding rules as for the parser, applied to the registry once the parser
                // has been set.
                int minRef = 1;
                int maxRef = 1;
                int refCount = 0;
                spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
                try {
                    Iterator<ModuleRegistry> services = ServiceLoader.load(ModuleRegistry.class).iterator();
                    while (services.hasNext()) {
                        try {
                            ModuleRegistry service = services.next();
                            setModuleRegistry(service);
                            spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                            refCount++;
                            if (maxRef > 0 && refCount == maxRef)
                                break;
                        } catch (Throwable e) {
                            spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
                        }
                    }
                } catch (Throwable e) {
                    spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
                }
                if (refCount < minRef) {
                    String message = "No org.fensavia.pipeline.modules.ModuleRegistry found";
                    spi_log.warn(message);
                    throw new RuntimeException(message);
                } else
                    spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.modules.ModuleRegistry services.");
            }
        spi_log.trace("Activating Module_epub2_to_epub3");
        // init is called only after both references are bound.
        super.init();
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }
}
