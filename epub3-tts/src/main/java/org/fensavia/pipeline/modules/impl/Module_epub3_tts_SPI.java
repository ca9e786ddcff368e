/*
 * Builds the epub3-tts module outside OSGi by injecting its two required services and then running
 * the base class's init. The constructor looks up XmlCatalogParser and then ModuleRegistry through
 * ServiceLoader, and binds exactly one of each through setParser and setModuleRegistry. init runs
 * only after both are bound, so the base class can rely on them. If either lookup yields no usable
 * service, construction fails with a RuntimeException and init never runs.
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

public class Module_epub3_tts_SPI extends Module_epub3_tts implements ServiceWithProperties {
	private static final Logger spi_log = LoggerFactory.getLogger(Module_epub3_tts_SPI.class);

	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Module_epub3_tts_SPI() {
		spi_log.trace("Creating Module_epub3_tts");
		spi_props = new HashMap();
		spi_props.put("component.name","org.fensavia.pipeline.modules.impl.Module_epub3_tts");
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// A minimum and maximum of 1 mean the loop stops after the first successful bind, and a
		// count below one throws after the loop.
		int spi_minservices = 1;
		int spi_maxservices = 1;
		int spi_services = 0;
		// This outer catch covers failures of load or of the iteration itself. They are only
		// logged, and the count check below decides whether construction fails.
		try {
			for (Iterator<XmlCatalogParser> it = ServiceLoader.load(XmlCatalogParser.class).iterator(); it.hasNext(); ) {
				// A failure on a single provider, in next() or in setParser, is logged and the
				// loop moves on. For example, if the first provider throws and the second binds,
				// the count ends at 1 and construction continues.
				try {
					XmlCatalogParser s = it.next();
					setParser(s);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + s.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(s)) );
					spi_services++;
					// The guard on spi_maxservices > 0 means a maximum of 0 would bind every
					// provider found.
					if (spi_maxservices > 0 && spi_services == spi_maxservices) { break; }
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service",e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services",e);
		}
		if (spi_services < spi_minservices) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + spi_services + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		int spi_minservices1 = 1;
		int spi_maxservices1 = 1;
		int spi_services1 = 0;
		try {
			// Same pattern as the parser loop: the first registry that binds wins, and later
			// providers are never asked for.
			for (Iterator<ModuleRegistry> it = ServiceLoader.load(ModuleRegistry.class).iterator(); it.hasNext(); ) {
				try {
					ModuleRegistry s = it.next();
					setModuleRegistry(s);
					spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + s.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(s)) );
					spi_services1++;
					if (spi_maxservices1 > 0 && spi_services1 == spi_maxservices1) { break; }
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service",e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services",e);
		}
		if (spi_services1 < spi_minservices1) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
		}
		spi_log.trace("Bound " + spi_services1 + " org.fensavia.pipeline.modules.ModuleRegistry services.");

		spi_log.trace("Activating Module_epub3_tts");
		super.init();
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}

}
