/*
 * Builds this module's service properties and, on construction, binds the first XmlCatalogParser
 * found by the service loader through setParser, refusing to construct if none binds.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.CreateOnStart;
import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_epub3_ocf_utils_SPI extends Module_epub3_ocf_utils implements ServiceWithProperties, CreateOnStart {
	private final static Logger log = LoggerFactory.getLogger(Module_epub3_ocf_utils_SPI.class);
	public Module_epub3_ocf_utils_SPI() {
		log.trace("Creating Module_epub3_ocf_utils");
		props = new HashMap();
		props.put("component.name","org.fensavia.pipeline.modules.impl.Module_epub3_ocf_utils");
		int minRef = 1;
		int maxRef = 1;
		log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		int refCount = 0;
		try {
			Iterator services = org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
			while (services.hasNext()) {
				// A candidate that fails to load or bind is logged and skipped, without counting
				// toward refCount.
				try {
					org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service = (org.fensavia.pipeline.xmlcatalog.XmlCatalogParser)services.next();
					setParser(service);
					refCount++;
					// With maxRef 1 the loop stops after the first successful bind; zero or less
					// would bind every one found.
					if (maxRef > 0 && refCount == maxRef)
						break;
				} catch (Throwable e) {
					log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				};
			};
		} catch (Throwable e) {
			log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		};
		// Throwing here makes construction fail when no parser bound, including when the lookup
		// itself threw.
		if (refCount < minRef) {
			log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		} else
			log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
	};

	private final Map props;

	/**
	 * Returns the map built in the constructor itself, not a copy.
	 */
	public Map spi_getProperties() {
		return props;
	}
}
