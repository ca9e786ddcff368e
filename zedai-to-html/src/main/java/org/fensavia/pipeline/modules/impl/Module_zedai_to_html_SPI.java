/*
 * Builds the zedai-to-html module without a component container, so the module wires its own two
 * dependencies before it starts. The constructor finds XmlCatalogParser implementations through
 * ServiceLoader and passes the first one it gets to setParser. It then does the same for
 * ModuleRegistry through setModuleRegistry, and calls init() only after both are bound. If either
 * lookup binds nothing, construction ends with a RuntimeException. A fixed map naming the
 * component is kept and returned by spi_getProperties.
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

public class Module_zedai_to_html_SPI extends Module_zedai_to_html implements ServiceWithProperties {
    /** The spi log. */
    private static final Logger spi_log = LoggerFactory.getLogger(Module_zedai_to_html_SPI.class);
    /** The properties. */
    private final Map spi_props;

		private boolean spi_deactivated = false;

				public Module_zedai_to_html_SPI() {

        spi_log.trace("Creating Module_zedai_to_html");
        spi_props = new HashMap();
        // The value is the base class's fully qualified name, not this subclass's, so the
        // properties name the module itself rather than its loader wrapper.
        spi_props.put("component.name","org.fensavia.pipeline.modules.impl.Module_zedai_to_html");
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        // minRef 1 makes one binding mandatory, and maxRef 1 ends the loop after the first
        // success. With maxRef at 0 or below, every service found would be passed to setParser in
        // turn.
        int minRef = 1;
        int maxRef = 1;
        int refCount = 0;
        try {
        Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> services = ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
        while (services.hasNext()) {
         // This inner catch logs a failing provider and moves on to the next. refCount rises only
         // when next() and setParser both return normally.
         try {
            org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service = services.next();
            setParser(service);
            spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            refCount = refCount + 1;
            // Worked case: the first service binds, refCount becomes 1, 1 == maxRef, and the loop
            // breaks without asking for more providers.
            if (maxRef > 0 && refCount == maxRef) break;
         } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
         } }
        } catch (Throwable e) {
         // This outer catch covers a failure of the lookup or iteration as a whole. refCount keeps
         // whatever it had reached, and the check below decides the outcome.
         spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
        }
        
        // A count of zero means none were found or all of them failed, and either way the
        // constructor throws here. The registry lookup is never tried without a bound parser.
        if (refCount < minRef) {
         spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
         throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        } else {
         spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        }
        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        // The same rule applies to the registry: exactly one binding is required and accepted.
        int minRef1 = 1;
        int maxRef1 = 1;
        int refCount1 = 0;
        try {
        Iterator<org.fensavia.pipeline.modules.ModuleRegistry> services = ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
        while (services.hasNext()) {
         try {
            org.fensavia.pipeline.modules.ModuleRegistry service = services.next();
            setModuleRegistry(service);
            spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            refCount1 = refCount1 + 1;
            if (maxRef1 > 0 && refCount1 == maxRef1) break;
         } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
         } }
        } catch (Throwable e) {
         spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
        }
        
        if (refCount1 < minRef1) {
         spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
         throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
        } else {
         spi_log.trace("Bound " + refCount1 + " org.fensavia.pipeline.modules.ModuleRegistry services.");
        }
        
        spi_log.trace("Activating Module_zedai_to_html");
        // init runs last, once both setters have succeeded. A failed lookup throws before this
        // point, so init never runs with a dependency unbound.
        init();
    
    }

		

    /** Deactivation hook; does nothing. */
    public void spi_deactivate() {
    }

    /** The properties. */
    public Map spi_getProperties(){ return spi_props; }


}
