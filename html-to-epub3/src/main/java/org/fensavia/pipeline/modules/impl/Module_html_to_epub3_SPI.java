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

public class Module_html_to_epub3_SPI extends Module_html_to_epub3 implements ServiceWithProperties {
	
	private final static Logger spi_log = LoggerFactory.getLogger(Module_html_to_epub3_SPI.class);
	
	/**
	 * Service properties.
	 */
	private final Map spi_props;
	
	// Whether the service has been deactivated.
	private boolean spi_deactivated = false;
	
	/**
	 * Constructor. Perform SPI injection of all dependencies.
	 * 
	 * @throws RuntimeException thrown if any dependency was not found.
	 */
	public Module_html_to_epub3_SPI() {
		spi_log.trace("Creating Module_html_to_epub3");
		
		// Initialize all SPI properties.
		spi_props = new HashMap();
		spi_props.put("component.name","org.fensavia.pipeline.modules.impl.Module_html_to_epub3");
		
		// Bind all SPI service dependencies of Module_html_to_epub3.
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		int minParsers = 1;
		int maxParsers = 1;
		int parserCount = 0;
		try {
			// Load services one by one.
			for (Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class).iterator();
			services.hasNext();) {
				try {
					// Load next service.
					XmlCatalogParser service = services.next();
					
					// Bind service to setParser.
					this.setParser(service);
					
					// Log that the service was bound.
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: "
						+service.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(service)));
					
					// Increment service counter.
					parserCount ++;
					
					// Stop when the wanted number was reached.
					if(maxParsers>0 && parserCount==maxParsers) {
						break;
					}
					
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		if(parserCount < minParsers) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound "+parserCount+" org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		int minRegistries = 1;
		int maxRegistries = 1;
		int registryCount = 0;
		try {
			// Load services one by one.
			for (Iterator<ModuleRegistry> services = ServiceLoader.load(ModuleRegistry.class).iterator();
			services.hasNext();) {
				try {
					// Load next service.
					ModuleRegistry service = services.next();
					
					// Bind service to setModuleRegistry.
					this.setModuleRegistry(service);
					
					// Log that the service was bound.
					spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: "
						+service.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(service)));
					
					// Increment service counter.
					registryCount ++;
					
					// Stop when the wanted number was reached.
					if(maxRegistries>0 && registryCount==maxRegistries) {
						break;
					}
					
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
		}
		if(registryCount < minRegistries) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
		}
		spi_log.trace("Bound "+registryCount+" org.fensavia.pipeline.modules.ModuleRegistry services.");
		
		// All SPI service dependencies were bound. Activate this service.
		spi_log.trace("Activating Module_html_to_epub3");
		init();
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() {
		return spi_props;
	}
	
}
