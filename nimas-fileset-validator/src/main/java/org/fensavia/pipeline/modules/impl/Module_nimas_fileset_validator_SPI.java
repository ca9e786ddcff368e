/*
 * Builds the module without an OSGi runtime, doing in its constructor what the component runtime
 * would do. It looks up one XmlCatalogParser and one ModuleRegistry through the service loader,
 * binds each through its setter, and then calls init. If either service cannot be bound,
 * construction fails with a RuntimeException, so init never runs without both.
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

public class Module_nimas_fileset_validator_SPI extends Module_nimas_fileset_validator implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(Module_nimas_fileset_validator_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Module_nimas_fileset_validator_SPI() {
		spi_log.trace("Creating Module_nimas_fileset_validator");
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_nimas_fileset_validator");
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// These mirror the mandatory single reference: at least one service and at most one, and a
		// maxRef of 0 would mean no upper limit.
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try {
			Iterator<XmlCatalogParser> iterator = ServiceLoader.load(XmlCatalogParser.class).iterator();
			while (iterator.hasNext()) {
				try {
					XmlCatalogParser service = iterator.next();
					setParser(service);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					refCount++;
					// With maxRef 1, the first service bound ends the search, so if two parsers
					// are found only the first reaches setParser.
					if (maxRef > 0 && refCount == maxRef) {
						break;
					}
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		int minRef1 = 1;
		int maxRef1 = 1;
		int refCount1 = 0;
		try {
			Iterator<ModuleRegistry> iterator = ServiceLoader.load(ModuleRegistry.class).iterator();
			while (iterator.hasNext()) {
				try {
					ModuleRegistry service = iterator.next();
					setModuleRegistry(service);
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
		spi_log.trace("Activating Module_nimas_fileset_validator");
		// Runs only after both references are bound, which is the order the component runtime uses
		// for static mandatory references.
		init();
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
