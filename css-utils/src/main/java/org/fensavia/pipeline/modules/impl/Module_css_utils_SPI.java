/*
 * Extends Module_css_utils with a constructor that finds one XmlCatalogParser and one
 * ModuleRegistry through ServiceLoader, passes them to setParser and setModuleRegistry, and only
 * then calls init. The two lookups run in sequence, and a failure in the first stops construction
 * before the second is tried. A provider that throws while being fetched or set is logged and
 * skipped, so a later provider can still be bound. spi_getProperties exposes a map holding the
 * component name.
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
 * Component adapter for {@link Module_css_utils}.
 */
public class Module_css_utils_SPI extends Module_css_utils implements ServiceWithProperties  {

    private static final Logger spi_log = LoggerFactory.getLogger( Module_css_utils_SPI.class );
    private final Map spi_props;
    private boolean spi_deactivated = false;

    public Module_css_utils_SPI() {
        super();
        spi_log.trace("Creating Module_css_utils");
        spi_props = new HashMap<String,Object>();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_css_utils");

        // Both binding blocks share this counter, and each block resets it to zero before its
        // lookup.
        int count;
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        {
            // With min and max both 1, exactly one parser must be bound. The loop breaks right
            // after the first successful setParser, so any later providers are never passed in.
            // Because of the max > 0 test, a max of 0 would mean no upper limit.
            int min = 1;
            int max = 1;
            count = 0;
            try {
                Iterator<XmlCatalogParser> i = ServiceLoader.load(XmlCatalogParser.class).iterator();
                while (i.hasNext()) {
                    // A candidate that throws in next() or setParser is logged and not counted,
                    // and the loop goes back to hasNext.
                    try {
                        XmlCatalogParser service = i.next();
                        setParser(service);
                        spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: "+service.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(service)));
                        count++;
                        if (max > 0 && count == max)
                            break;
                    } catch (Throwable e) {
                        spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                    }
                }
            } catch (Throwable e) {
                spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
            }
            // For example, if there are no providers or every one throws, count stays 0, which is
            // below min 1. Construction then fails with a RuntimeException and init is never
            // reached.
            if (count < min) {
                String msg = "No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found";
                spi_log.warn(msg);
                throw new RuntimeException(msg);
            }
            spi_log.trace("Bound "+count+" org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        }

        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        {
            // The ModuleRegistry block uses the same scheme: at least one registry must bind, and
            // only the first successful one is passed to setModuleRegistry.
            int min = 1;
            int max = 1;
            count = 0;
            try {
                Iterator<ModuleRegistry> i = ServiceLoader.load(ModuleRegistry.class).iterator();
                while (i.hasNext()) {
                    try {
                        ModuleRegistry service = i.next();
                        setModuleRegistry(service);
                        spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: "+service.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(service)));
                        count++;
                        if (max > 0 && count == max)
                            break;
                    } catch (Throwable e) {
                        spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
                    }
                }
            } catch (Throwable e) {
                spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
            }
            if (count < min) {
                String msg = "No org.fensavia.pipeline.modules.ModuleRegistry found";
                spi_log.warn(msg);
                throw new RuntimeException(msg);
            }
            spi_log.trace("Bound "+count+" org.fensavia.pipeline.modules.ModuleRegistry services.");
        }

        spi_log.trace("Activating Module_css_utils");
        // By this point both setters have succeeded, so init runs with a parser and a registry
        // already set.
        init();
    }

    public void spi_deactivate() {
    }

    /**
     * Callers get the live map built in the constructor, not a copy.
     */
    public Map spi_getProperties() {
        return spi_props;
    }
}
