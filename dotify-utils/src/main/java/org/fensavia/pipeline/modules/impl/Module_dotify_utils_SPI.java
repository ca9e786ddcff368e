/*
 * Builds and activates the dotify-utils module without the component runtime. The constructor
 * looks up one XmlCatalogParser and then one ModuleRegistry through ServiceLoader, passes each to
 * the same setter the component runtime would call, and finally calls init, which needs the parser
 * already set. If either lookup yields no service, construction fails with a RuntimeException.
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

public class Module_dotify_utils_SPI extends Module_dotify_utils implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(Module_dotify_utils_SPI.class);

	private final Map spi_props;


	private boolean spi_deactivated = false;


	@SuppressWarnings(value = {"unchecked"})
	public Module_dotify_utils_SPI() {
		super();
            spi_log.trace("Creating Module_dotify_utils");


            spi_props = new HashMap();
            // Matches the component name declared on the parent class.
            spi_props.put("component.name","org.fensavia.pipeline.modules.impl.Module_dotify_utils");
				spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");

				// Exactly one parser is wanted: minRef 1 makes zero a failure and maxRef 1 stops
				// the loop after the first successful bind; a maxRef of 0 would bind every service
				// found.
				int minRef = 1;
				int maxRef = 1;
				int refCount = 0;
				try {
				Iterator<XmlCatalogParser> it =
					ServiceLoader.<XmlCatalogParser>load(XmlCatalogParser.class).iterator();
				while	(it.hasNext()) {
					// An error while fetching or binding one service is logged and the loop moves
					// on to the next, so a failing provider does not stop later ones from being
					// tried.
					try {
						XmlCatalogParser service = it.next();
						// call real bind method
						setParser(service);	
						spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						refCount++;
						if (maxRef > 0 && refCount == maxRef) { break; }
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
					}
					}
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
				}
				// Reached also when the lookup itself failed, since refCount then stays 0.
				if (refCount < minRef) {
					spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
					throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
				}
				spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");

				spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");

				// Same rule as for the parser: one registry, required.
				int minRef1 = 1;
				int maxRef1 = 1;
				int refCount1 = 0;
				try {
				Iterator<ModuleRegistry> it1 =
					ServiceLoader.<ModuleRegistry>load(ModuleRegistry.class).iterator();
				while	(it1.hasNext()) {
					try {
						ModuleRegistry service1 = it1.next();
						// call real bind method
						setModuleRegistry(service1);	
						spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + service1.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service1)));
						refCount1++;
						if (maxRef1 > 0 && refCount1 == maxRef1) { break; }
					} catch (Throwable e1) {
						spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e1);
					}
					}
				} catch (Throwable e1) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e1);
				}
				if (refCount1 < minRef1) {
					spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
					throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
				}
				spi_log.trace("Bound " + refCount1 + " org.fensavia.pipeline.modules.ModuleRegistry services.");

            // Runs last because init parses the catalog with the parser bound above; the registry
            // is used later by getResource.
            spi_log.trace("Activating Module_dotify_utils");
            this.init();
	}

	public void spi_deactivate() {	}

	public Map spi_getProperties() { return spi_props;}



}
