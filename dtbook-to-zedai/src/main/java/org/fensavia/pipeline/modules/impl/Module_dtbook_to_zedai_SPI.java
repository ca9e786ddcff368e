/*
 * Builds the DTBook-to-ZedAI module without OSGi: the constructor binds the first working
 * ServiceLoader provider of XmlCatalogParser, then of ModuleRegistry, through the inherited
 * setters, and only then calls init. Binding errors are logged and skipped, but a type left
 * unbound makes the constructor throw.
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

public class Module_dtbook_to_zedai_SPI extends Module_dtbook_to_zedai implements ServiceWithProperties {

	private final static Logger spi_log = LoggerFactory.getLogger(Module_dtbook_to_zedai_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Module_dtbook_to_zedai_SPI() {
		super();
		// Copy SCR metadata to SPI properties
		spi_log.trace("Creating Module_dtbook_to_zedai");
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_dtbook_to_zedai");
		
		// Bind services
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// Bounds for this reference are at least one and at most one binding; a maxRef of 0 would
		// let the loop bind every provider found.
		int spi_minRef = 1;
		int spi_maxRef = 1;
		int spi_refCount = 0;
		try {
			Iterator<XmlCatalogParser> spi_i = ServiceLoader.load(XmlCatalogParser.class).iterator();
			while (spi_i.hasNext()) {
				// The inner try lets one failing provider, such as a setParser call that throws,
				// be logged and the next provider tried.
				try {
					XmlCatalogParser spi_ref = spi_i.next();
					setParser(spi_ref);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + spi_ref.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(spi_ref)));
					spi_refCount++;
					// With maxRef 1, the first successful bind makes refCount 1, equal to maxRef,
					// so the loop stops and later providers are ignored.
					if (spi_maxRef > 0 && spi_refCount == spi_maxRef) {
						break;
					}
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		// Zero bound providers, whether none were found or all failed, gives 0 < 1 and aborts
		// construction with a RuntimeException.
		if (spi_refCount < spi_minRef) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + spi_refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		// The counters are reset so the ModuleRegistry binding is checked on its own, with the
		// same one-to-one bounds.
		spi_minRef = 1;
		spi_maxRef = 1;
		spi_refCount = 0;
		try {
			Iterator<ModuleRegistry> spi_i = ServiceLoader.load(ModuleRegistry.class).iterator();
			while (spi_i.hasNext()) {
				try {
					ModuleRegistry spi_ref = spi_i.next();
					setModuleRegistry(spi_ref);
					spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + spi_ref.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(spi_ref)));
					spi_refCount++;
					if (spi_maxRef > 0 && spi_refCount == spi_maxRef) {
						break;
					}
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
		}
		if (spi_refCount < spi_minRef) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
		}
		spi_log.trace("Bound " + spi_refCount + " org.fensavia.pipeline.modules.ModuleRegistry services.");
		
		// Activate
		spi_log.trace("Activating Module_dtbook_to_zedai");
		// Called last, once both setters have succeeded, so init runs with the parser and registry
		// in place.
		init();
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
