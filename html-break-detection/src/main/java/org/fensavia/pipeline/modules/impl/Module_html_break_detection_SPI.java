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
 * SPI glue code. This class binds the required services and activates
 * the component. Service properties are also declared here.
 */
public class Module_html_break_detection_SPI 
	extends Module_html_break_detection
    implements ServiceWithProperties
{
	// logger
	private static final Logger spi_log = LoggerFactory.getLogger(Module_html_break_detection_SPI.class);
	
    // service properties
    private final Map spi_props;

    // component state
    private boolean spi_deactivated = false;

    /**
     * Creates a new instance of this class.
     *
     */
    public Module_html_break_detection_SPI() {
    	spi_log.trace("Creating Module_html_break_detection");
        // create the service properties
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_html_break_detection");

		// bind the mandatory parser service (exactly one)
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try {
			Iterator<?> it = ServiceLoader.load(XmlCatalogParser.class).iterator();
			while (it.hasNext()) {
				try {
					Object service = it.next();
					setParser((XmlCatalogParser)service);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					refCount += 1;
					if (maxRef > 0 && refCount == maxRef)
						break;
				}
				catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				}
			}
		}
		catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		} else
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");

		// activate the component
		spi_log.trace("Activating Module_html_break_detection");
		super.activate();
    }

    /**
     * Deactivation hook; does nothing.
     */
    public void spi_deactivate() {
    }

	// service property getter
	public Map spi_getProperties() {
		return spi_props;
	}
}
