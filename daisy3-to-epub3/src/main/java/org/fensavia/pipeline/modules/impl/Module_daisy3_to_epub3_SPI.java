/*
 * Builds the daisy3-to-epub3 module without OSGi by doing in its constructor what a component
 * container would do. It first binds exactly one XmlCatalogParser through setParser, then exactly
 * one ModuleRegistry through setModuleRegistry, each found with ServiceLoader, and only then calls
 * init, so init runs with both references set. If either lookup yields no successfully bound
 * service, construction ends in a RuntimeException and init is never reached. spi_getProperties
 * exposes a map holding only the component name.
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

public class Module_daisy3_to_epub3_SPI extends Module_daisy3_to_epub3 implements ServiceWithProperties {

	private final static Logger spi_log = LoggerFactory.getLogger(Module_daisy3_to_epub3_SPI.class);

	private final Map spi_props;

	public Module_daisy3_to_epub3_SPI() {

		spi_log.trace("Creating Module_daisy3_to_epub3");
		spi_props = new HashMap();

		spi_props.put("component.name",
				"org.fensavia.pipeline.modules.impl.Module_daisy3_to_epub3");

		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// minRef and maxRef are both 1: at least one parser must bind, and the loop stops after
		// the first that does.
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try {
			for (Iterator<XmlCatalogParser> it = ServiceLoader.load(XmlCatalogParser.class).iterator();
			                                 it.hasNext(); ) {
				// A failure fetching or binding one candidate is logged and the loop tries the
				// next, so a broken provider does not block a later one; refCount counts only
				// successful binds.
				try {
					XmlCatalogParser service = it.next();
					setParser(service);
					spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: "
							+ service.getClass().getName() + "@"
							+ Integer.toHexString(System.identityHashCode(service)));
					refCount++;
					// The maxRef > 0 test means a maxRef of 0 would set no upper limit; with 1,
					// the first successful bind ends the loop.
					if (maxRef > 0 && refCount == maxRef)
						break;
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
				}
			}
		} catch (Throwable e) {
			// A failure in the lookup itself, such as from ServiceLoader.load or hasNext, is
			// logged and leaves refCount unchanged, so the check below still decides.
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
		}
		// With zero binds, for example when no provider is on the class path, the module is not
		// built.
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");

		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		int minRef2 = 1;
		int maxRef2 = 1;
		int refCount2 = 0;
		try {
			for (Iterator<ModuleRegistry> it = ServiceLoader.load(ModuleRegistry.class).iterator();
			                              it.hasNext(); ) {
				try {
					ModuleRegistry service = it.next();
					setModuleRegistry(service);
					spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: "
							+ service.getClass().getName() + "@"
							+ Integer.toHexString(System.identityHashCode(service)));
					refCount2++;
					if (maxRef2 > 0 && refCount2 == maxRef2)
						break;
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
		}
		if (refCount2 < minRef2) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
		}
		spi_log.trace("Bound " + refCount2 + " org.fensavia.pipeline.modules.ModuleRegistry services.");

		spi_log.trace("Activating Module_daisy3_to_epub3");
		init();
	}
	
	private boolean spi_deactivated = false;

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
