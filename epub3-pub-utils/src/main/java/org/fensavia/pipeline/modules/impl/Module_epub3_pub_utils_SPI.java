/*
 * Registers the module as a loadable service: the constructor records its component name in a
 * property map and binds an XmlCatalogParser found through ServiceLoader via setParser, failing if
 * none binds. spi_getProperties exposes that map.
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

public class Module_epub3_pub_utils_SPI extends Module_epub3_pub_utils implements ServiceWithProperties, CreateOnStart {
	private static final Logger log = LoggerFactory.getLogger(Module_epub3_pub_utils_SPI.class);
	private final Map props;
	public Module_epub3_pub_utils_SPI() {
		log.trace("Creating Module_epub3_pub_utils");
		props = new HashMap();
		props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_epub3_pub_utils");
		log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// Exactly one parser is required: construction fails below minRef, and binding stops once
		// maxRef is reached.
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try {
			Iterator<XmlCatalogParser> services = ServiceLoader.load(XmlCatalogParser.class).iterator();
			while (services.hasNext()) {
				// If a provider fails to load or bind, it is logged and skipped without counting,
				// and the next one is tried.
				try {
					XmlCatalogParser service = services.next();
					setParser(service);
					refCount++;
					// A maxRef of zero would mean no cap; with 1 the loop stops after the first
					// successful bind.
					if (maxRef > 0 && refCount == maxRef)
						break;
				} catch (Throwable e) {
					log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				}
			}
		} catch (Throwable e) {
			log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		// Throwing aborts construction, so no instance exists without a bound parser.
		if (refCount < minRef) {
			log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
	}
	/**
	 * Returns the field itself, so callers share the same map.
	 */
	public Map spi_getProperties() {
		return props;
	}
}
