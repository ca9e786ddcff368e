/*
 * Builds and wires the epub-to-daisy module without an OSGi runtime: the constructor looks up an
 * XmlCatalogParser and then a ModuleRegistry through the service loader, passes each to its
 * setter, and only after both are bound calls init. Each lookup binds at most one provider and
 * throws a RuntimeException when none could be bound, so a failed lookup ends construction before
 * init runs.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.Iterator;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_epub_to_daisy_SPI extends Module_epub_to_daisy implements ServiceWithProperties {
        
        private static final Logger spi_log = LoggerFactory.getLogger(Module_epub_to_daisy_SPI.class);
        private final java.util.Map spi_props;
        private boolean spi_deactivated = false;
        
        public Module_epub_to_daisy_SPI() {
                spi_log.trace("Creating Module_epub_to_daisy");
                spi_props = new java.util.HashMap();
                
                spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_epub_to_daisy");
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// With both limits at 1 the loop stops after the first successful setParser; because of
		// the maxRef > 0 check, a maxRef of 0 would lift the upper limit.
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try {
			Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> services = ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
			while (services.hasNext()) {
				// A failure from next() or setParser is logged and not counted, and the loop goes
				// on; if the first provider throws and the second binds, refCount goes from 0 to 1
				// and the break fires.
				try {
					org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service = services.next();
					this.setParser(service);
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
			// Failures while loading the providers or in hasNext end up here, leaving refCount at
			// whatever it had reached.
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		// True when no provider existed or every one failed; the exception stops the constructor
		// before the registry lookup and init.
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		// The same one-provider rule applies to ModuleRegistry, looked up only once the parser is
		// bound.
		int minRef1 = 1;
		int maxRef1 = 1;
		int refCount1 = 0;
		try {
			Iterator<org.fensavia.pipeline.modules.ModuleRegistry> services = ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
			while (services.hasNext()) {
				try {
					org.fensavia.pipeline.modules.ModuleRegistry service = services.next();
					this.setModuleRegistry(service);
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
                spi_log.trace("Activating Module_epub_to_daisy");
                // Runs last, after setParser and setModuleRegistry have been called; moving it
                // above the lookups would call init before either setter.
                this.init();
        }
        
        public void spi_deactivate() {
                
        }
        
        public java.util.Map spi_getProperties() {
                // Returns the live map, which holds only component.name.
                return spi_props;
        }
        
}
