/*
 * Builds the module without OSGi. The constructor binds one XmlCatalogParser and one
 * ModuleRegistry found through ServiceLoader, in place of the two mandatory references, and then
 * calls init. If either service cannot be bound, construction fails with a RuntimeException.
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

public class Module_dtbook_to_ebraille_SPI extends Module_dtbook_to_ebraille implements org.fensavia.common.spi.ServiceWithProperties {
	
	private final static Logger spi_log = org.slf4j.LoggerFactory.getLogger(Module_dtbook_to_ebraille_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Module_dtbook_to_ebraille_SPI() {
		spi_log.trace("Creating Module_dtbook_to_ebraille");
		
		spi_props = new HashMap(); 
		spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_dtbook_to_ebraille");  

		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// A minimum and maximum of 1 match the mandatory reference: the first service that binds
		// without error is kept, and the loop stops.
		int minXmlCatalogParser = 1;
		int maxXmlCatalogParser = 1;
		
		int xmlCatalogParserCount = 0;
		try {
			for (java.util.Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> services = 
				org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
				services.hasNext(); ) {
				// A service that throws while being fetched or bound is logged and skipped, and
				// the loop tries the next candidate.
				try {
					org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service = services.next();
					setParser(service);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					xmlCatalogParserCount++;
					if ((maxXmlCatalogParser > 0 && xmlCatalogParserCount == maxXmlCatalogParser))
						break;
				}
				 catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				}
			}
		} catch (Throwable e) {
			// A failure while loading or iterating ends the search, but the count check below
			// still decides whether construction goes on.
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		// Zero bound services means the mandatory parser is absent, so the constructor throws.
		if (xmlCatalogParserCount < minXmlCatalogParser) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + xmlCatalogParserCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");  

		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		int minModuleRegistry = 1;
		int maxModuleRegistry = 1;
		
		int moduleRegistryCount = 0;
		try {
			for (java.util.Iterator<org.fensavia.pipeline.modules.ModuleRegistry> services = 
				org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
				services.hasNext(); ) {
				try {
					org.fensavia.pipeline.modules.ModuleRegistry service = services.next();
					setModuleRegistry(service);
					spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					moduleRegistryCount++;
					// The registry follows the same bind-one-and-stop rule as the parser.
					if ((maxModuleRegistry > 0 && moduleRegistryCount == maxModuleRegistry))
						break;
				}
				 catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
		}
		if (moduleRegistryCount < minModuleRegistry) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
		}
		spi_log.trace("Bound " + moduleRegistryCount + " org.fensavia.pipeline.modules.ModuleRegistry services.");  

		spi_log.trace("Activating Module_dtbook_to_ebraille");
		// Runs last, after both setters, because init passes catalogParser to the catalog parsing.
		init();
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() { return spi_props; }
	
}
