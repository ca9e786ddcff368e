/*
 * Builds a service component that, on construction, looks up XmlCatalogParser implementations
 * through the project's ServiceLoader, passes the first one that binds without error to setParser,
 * and then calls init(). A fixed property map holding the component name is exposed through
 * spi_getProperties. If no parser binds, the constructor throws a RuntimeException and init() is
 * never reached.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SPI service component
 */
public class Module_common_utils_SPI extends Module_common_utils implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(Module_common_utils_SPI.class);
	
	/**
	 *  Service properties
	 */
	private final Map spi_props;
	
	private boolean spi_deactivated = false;
	
	
	
	public Module_common_utils_SPI() {
		
		spi_log.trace("Creating Module_common_utils");
		
		// Built once here and returned as-is by spi_getProperties, so callers share this same map.
		spi_props = new HashMap();
		
		spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_common_utils");
 
 
		// Bind services with a bind method
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// With min and max both 1, exactly one parser is wanted: after the first successful
		// setParser, spi_refs becomes 1, equals spi_maxref, and the loop breaks.
		int spi_minref=1, spi_maxref=1, spi_refs=0;
		try {
			for (Iterator<XmlCatalogParser> i = ServiceLoader.load(XmlCatalogParser.class).iterator(); i.hasNext();) {
				// A provider that fails is logged here, not counted, and the loop moves on to the
				// next one.
				try {
					org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service = i.next();
					setParser(service);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					spi_refs++;
					
					if ((spi_maxref>0) && (spi_refs==spi_maxref)) {
						break;
					}
				} catch (Throwable spi_t) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", spi_t);
				}
			}
		} catch (Throwable spi_t) {
			// Catches failures in the loader or iterator itself, leaving spi_refs at whatever
			// count it had reached.
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", spi_t);
		}
		if (spi_refs<spi_minref) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + spi_refs
		+ " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");

		spi_log.trace("Activating Module_common_utils");
		
		// Activate component
		init();
	}

	public void spi_deactivate() {
	}

	/**
	 *  Returns the properties of this component as a Map.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}

}
