/*
 * Builds the epub3-to-daisy3 module outside an OSGi container by doing, in its constructor, the
 * dependency binding a component runtime would do. It looks up XmlCatalogParser implementations
 * through ServiceLoader and hands the first one that binds to setParser. It then does the same for
 * ModuleRegistry via setModuleRegistry, and only after both are set does it call init. If either
 * lookup binds none, construction fails with a RuntimeException, so init never runs with a missing
 * dependency.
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

public class Module_epub3_to_daisy3_SPI extends Module_epub3_to_daisy3 implements ServiceWithProperties {
	private final static Logger spi_log = LoggerFactory.getLogger(Module_epub3_to_daisy3_SPI.class);
	
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Module_epub3_to_daisy3_SPI() {
		spi_log.trace("Creating Module_epub3_to_daisy3");
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_epub3_to_daisy3");
		
		
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// minRef and maxRef both 1: exactly one parser must bind, and the loop stops at the first
		// success.
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try {
			Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class).iterator();
			while (services.hasNext()) {
				try {
					XmlCatalogParser service = services.next();
					setParser(service);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					refCount++;
					// With maxRef 1 the loop breaks right after the first successful bind; a
					// maxRef of 0 would remove the upper limit.
					if (maxRef > 0 && refCount == maxRef) break;
				}
				catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service",e);
				}
			}
		}
		catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services",e);
		}
		// Example: two parsers where the first throws in setParser and the second binds give
		// refCount 1, which passes; none found gives 0, which throws.
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");	
		
		// The registry is bound the same way with its own counters, after the parser, so a missing
		// parser aborts before any registry lookup.
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		int minRef1 = 1;
		int maxRef1 = 1;
		int refCount1 = 0;
		try {
			Iterator<ModuleRegistry> services = ServiceLoader.load(ModuleRegistry.class).iterator();
			while (services.hasNext()) {
				try {
					ModuleRegistry service = services.next();
					setModuleRegistry(service);
					spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					refCount1++;
					if (maxRef1 > 0 && refCount1 == maxRef1) break;
				}
				catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service",e);
				}
			}
		}
		catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services",e);
		}
		if (refCount1 < minRef1) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
		}
		spi_log.trace("Bound " + refCount1 + " org.fensavia.pipeline.modules.ModuleRegistry services.");	
		
		spi_log.trace("Activating Module_epub3_to_daisy3");
		// init runs last, once both setters have been called.
		init();
	}
	
	
	public void spi_deactivate() {
	}
			
	
	public Map spi_getProperties() {
		return spi_props;
	}
}
