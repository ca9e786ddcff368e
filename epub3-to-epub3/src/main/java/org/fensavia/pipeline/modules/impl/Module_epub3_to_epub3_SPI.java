/*
 * Builds the epub3-to-epub3 module without OSGi. The constructor uses the project's ServiceLoader
 * to find an XmlCatalogParser and a ModuleRegistry, hands each to its setter, and calls init only
 * after both are bound. Each lookup binds exactly one provider. If none can be bound, the
 * constructor throws a RuntimeException, so no instance is returned without its dependencies. The
 * property map holds only the component name and is what spi_getProperties returns.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_epub3_to_epub3_SPI extends Module_epub3_to_epub3 implements ServiceWithProperties {
	private static final Logger spi_log = LoggerFactory.getLogger(Module_epub3_to_epub3_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;
	
	public Module_epub3_to_epub3_SPI() {
		spi_log.trace("Creating Module_epub3_to_epub3");
		
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_epub3_to_epub3");
		
		
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		{
			// With minRef and maxRef both 1, the loop stops after the first successful setParser
			// call, and the check below fails when no call succeeded.
			int minRef = 1;
			int maxRef = 1;
			int refCount = 0;
			try {
				
				Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> services =
					ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();

				while (services.hasNext()) {
					// A provider that fails while being fetched or passed to setParser is logged
					// and skipped, and the loop moves on to the next one. refCount grows only on
					// success.
					try {
						org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service =
							services.next();
						
						setParser(service);
						
						spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						
						// The counter is incremented before the comparison. After the first
						// success refCount becomes 1, which equals maxRef, so any further
						// providers are ignored.
						if (++refCount == maxRef)
							break;
						
					} catch (Throwable t) {
						spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", t);
					}
			}
				
			} catch (Throwable t) {
				// A failure of the lookup itself, such as in load or hasNext, ends the search and
				// is only logged. The minRef check below decides whether construction fails.
				spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", t);
			}
			
			// Zero bound providers, whether none exist or all of them failed, aborts construction
			// here, so init is never reached without a parser.
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
				throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");		}
			
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
		}
			
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		{
			// The same exactly-one rule applies to ModuleRegistry, bound through
			// setModuleRegistry.
			int minRef = 1;
			int maxRef = 1;
			int refCount = 0;
			try {
				
				Iterator<org.fensavia.pipeline.modules.ModuleRegistry> services =
					ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();

				while (services.hasNext()) {
					try {
						org.fensavia.pipeline.modules.ModuleRegistry service =
							services.next();
						
						setModuleRegistry(service);
						
						spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						
						if (++refCount == maxRef)
							break;
						
					} catch (Throwable t) {
						spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", t);
					}
			}
				
			} catch (Throwable t) {
				spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", t);
			}
			
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
				throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");		}
			
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.modules.ModuleRegistry services.");
		}
			
		
		spi_log.trace("Activating Module_epub3_to_epub3");
		
		// Reached only when both setters have succeeded, because a missing dependency has already
		// thrown above.
		init();
		
	}
	
	
	public void spi_deactivate() {
		}
	
	
	public Map spi_getProperties() {
		return spi_props;
	}
}
