/*
 * Sets this module up as a service-loaded component: the constructor fills a one-entry property
 * map and binds the first XmlCatalogParser that ServiceLoader yields through setParser. If none
 * binds, construction fails. spi_getProperties hands out that same map.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.CreateOnStart;
import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_metadata_utils_SPI extends Module_metadata_utils implements ServiceWithProperties, CreateOnStart {

	private static final Logger log = LoggerFactory
			.getLogger(Module_metadata_utils_SPI.class);

	private final Map props;

	public Module_metadata_utils_SPI() {
		log.trace("Creating " + "Module_metadata_utils");
		this.props = new HashMap();
		props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_metadata_utils");
		log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// Both bounds are 1, so the loop stops after the first successful bind; a maxRef of 0
		// would remove the upper limit.
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try {
			Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class).iterator();
			while (services.hasNext()) {
				// A failing provider is logged and skipped, so refCount counts only successful
				// setParser calls.
				try {
					final XmlCatalogParser service = services.next();
					setParser(service);
					refCount++;
					if (maxRef > 0 && refCount == maxRef) {
						break;
					}
				} catch (final Throwable e) {
					log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				}
			}
		} catch (final Throwable e) {
			log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		// Reached with refCount 0 when no provider exists or every one failed.
		if (refCount < minRef) {
			log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
	}

	public Map spi_getProperties() {
		// Returns the live map rather than a copy, so callers' changes affect this module.
		return this.props;
	}

}
