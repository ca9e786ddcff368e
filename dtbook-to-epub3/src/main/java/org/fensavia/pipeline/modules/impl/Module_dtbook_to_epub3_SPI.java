/*
 * Builds the dtbook-to-epub3 module outside OSGi by wiring its two required dependencies by hand
 * before initialising it. The constructor looks up an XmlCatalogParser, then a ModuleRegistry,
 * through the project's ServiceLoader. It passes the first candidate that binds without error to
 * setParser or setModuleRegistry. It calls init only after both have been bound. If either lookup
 * binds nothing, construction ends with a RuntimeException and init never runs. The property map
 * holds only component.name.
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

public class Module_dtbook_to_epub3_SPI
        extends Module_dtbook_to_epub3
        implements ServiceWithProperties {

        private static final Logger       spi_log         = LoggerFactory.getLogger(Module_dtbook_to_epub3_SPI.class);
        private final Map                 spi_props;
        private boolean                   spi_deactivated = false;

        public Module_dtbook_to_epub3_SPI() {
                spi_log.trace("Creating Module_dtbook_to_epub3");
                spi_props = new HashMap();
                spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_dtbook_to_epub3");
                {
                        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
                        // Bounds on how many parsers to bind. There must be at least spi_min, and
                        // at most spi_max when spi_max is positive. With both set to 1, exactly
                        // one parser is bound.
                        int spi_min = 1;
                        int spi_max = 1;
                        int spi_refCount = 0;
                        try {
                                // Uses the ServiceLoader from org.fensavia.common.spi, not
                                // java.util.ServiceLoader.
                                Iterator<XmlCatalogParser> spi_services = ServiceLoader.load(XmlCatalogParser.class).iterator();
                                while (spi_services.hasNext()) {
                                        // An error from one candidate, whether thrown by next() or
                                        // by setParser, is logged and the loop goes on to the next
                                        // candidate. A faulty provider therefore does not end the
                                        // search.
                                        try {
                                                final XmlCatalogParser spi_service = spi_services.next();
                                                setParser(spi_service);
                                                spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + spi_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(spi_service)));
                                                // The count rises only after setParser returns. For
                                                // example, if the first candidate throws and the
                                                // second succeeds, spi_refCount becomes 1 and the
                                                // loop stops at the second.
                                                spi_refCount++;
                                                // The spi_max > 0 guard means a spi_max of 0 would
                                                // bind every candidate. With spi_max 1, any further
                                                // parsers are never taken from the iterator.
                                                if (spi_max > 0 && spi_refCount == spi_max)
                                                        break;
                                        } catch (Throwable spi_e) {
                                                spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", spi_e);
                                        }
                                }
                        } catch (Throwable spi_e) {
                                // Catches failures outside a single candidate, such as in load or
                                // hasNext. The search ends with whatever count it had reached, and
                                // the check below decides whether that is enough.
                                spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", spi_e);
                        }
                        // With spi_min 1, a count of 0 aborts construction here. The registry
                        // lookup and init are then never reached.
                        if (spi_refCount < spi_min) {
                                spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
                                throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
                        }
                        spi_log.trace("Bound " + spi_refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
                }
                {
                        // Same pattern for the module registry. It only runs once a parser has
                        // been bound, because a missing parser has already thrown.
                        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
                        int spi_min = 1;
                        int spi_max = 1;
                        int spi_refCount = 0;
                        try {
                                Iterator<ModuleRegistry> spi_services = ServiceLoader.load(ModuleRegistry.class).iterator();
                                while (spi_services.hasNext()) {
                                        try {
                                                final ModuleRegistry spi_service = spi_services.next();
                                                setModuleRegistry(spi_service);
                                                spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + spi_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(spi_service)));
                                                spi_refCount++;
                                                if (spi_max > 0 && spi_refCount == spi_max)
                                                        break;
                                        } catch (Throwable spi_e) {
                                                spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", spi_e);
                                        }
                                }
                        } catch (Throwable spi_e) {
                                spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", spi_e);
                        }
                        // As above, a missing registry aborts construction before init. The object
                        // can therefore never be built half-wired.
                        if (spi_refCount < spi_min) {
                                spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
                                throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
                        }
                        spi_log.trace("Bound " + spi_refCount + " org.fensavia.pipeline.modules.ModuleRegistry services.");
                }
                spi_log.trace("Activating Module_dtbook_to_epub3");
                // init is called only after both setters have run. Calling it earlier would run it
                // before the parser and registry are set.
                init();
        }

        public void spi_deactivate() {
        }

        /**
         * Returns the live map, which holds only component.name. Changes made by a caller are
         * visible to later callers.
         */
        public Map spi_getProperties() {
                return spi_props;
        }
}
