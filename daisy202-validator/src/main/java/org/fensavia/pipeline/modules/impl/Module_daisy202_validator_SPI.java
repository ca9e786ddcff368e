/*
 * Lets the validator module run without an OSGi container: the constructor looks up the parser and
 * the registry through the fensavia ServiceLoader, binds the first of each, fails if either is
 * missing, and then calls init as container activation would. The properties map carries the
 * component name and is returned by spi_getProperties.
 */
package org.fensavia.pipeline.modules.impl;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;

public class Module_daisy202_validator_SPI extends Module_daisy202_validator implements ServiceWithProperties {

	private static final Logger log = org.slf4j.LoggerFactory.getLogger(Module_daisy202_validator_SPI.class);

	private final java.util.Map properties;

	private boolean deactivated = false;

	public Module_daisy202_validator_SPI() {
		log.trace("Creating Module_daisy202_validator");
		properties = new java.util.HashMap();
		properties.put("component.name", "org.fensavia.pipeline.modules.impl.Module_daisy202_validator");
		{
			log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
			// With both limits at 1, the loop stops after the first service that binds, and a
			// count of zero after the loop aborts construction.
			int minServices = 1;
			int maxServices = 1;
			int n = 0;
			try {
				java.util.Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> iter
				= org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
				while (iter.hasNext()) {
					// A provider whose creation or binding throws is logged and skipped, and the
					// next one is tried; n counts only successful binds.
					try {
						org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service = iter.next();
						setParser(service);
						log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						n++;
						if (maxServices > 0 && n == maxServices)
							break;
					} catch (Throwable e) {
						log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
					}
				}
			} catch (Throwable e) {
				// A failure of the lookup or iteration itself is logged here instead, leaving n
				// unchanged so the check below decides.
				log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
			}
			if (n < minServices) {
				log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
				throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			}
			log.trace("Bound " + n + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
		}
		{
			// The registry is bound the same way; init reads only the parser, but the registry
			// must be set before resolveDependencies runs.
			log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
			int minServices = 1;
			int maxServices = 1;
			int n = 0;
			try {
				java.util.Iterator<org.fensavia.pipeline.modules.ModuleRegistry> iter
				= org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
				while (iter.hasNext()) {
					try {
						org.fensavia.pipeline.modules.ModuleRegistry service = iter.next();
						setModuleRegistry(service);
						log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						n++;
						if (maxServices > 0 && n == maxServices)
							break;
					} catch (Throwable e) {
						log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
					}
				}
			} catch (Throwable e) {
				log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
			}
			if (n < minServices) {
				log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
				throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
			}
			log.trace("Bound " + n + " org.fensavia.pipeline.modules.ModuleRegistry services.");
		}
		log.trace("Activating Module_daisy202_validator");
		// Runs activation directly, after both setters, since init parses the catalog with the
		// bound parser.
		init();
	}

	public void spi_deactivate() {
	}

	public java.util.Map spi_getProperties() {
		return properties;
	}
}
