/*
 * Builds a ModuleUriResolver without a component container. The constructor looks up
 * ModuleRegistry implementations through ServiceLoader, passes the first one that loads to
 * setModuleRegistry, and only then calls activate(). If no registry can be bound, construction
 * fails with a RuntimeException, and spi_getProperties returns a fixed map naming the component.
 */
package org.fensavia.pipeline.modules.impl.resolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter.
 */
public class ModuleUriResolver_SPI extends ModuleUriResolver implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(ModuleUriResolver_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;

    public ModuleUriResolver_SPI() {
		spi_log.trace("Creating ModuleUriResolver");
		spi_props = new HashMap();
		spi_props.put("component.name", "module-uri-resolver");
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
		// With minRef and maxRef both 1, exactly one registry is bound: the loop stops once
		// refCount reaches 1, and the check after the loop rejects zero.
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try {
			for (Iterator i = ServiceLoader.load(ModuleRegistry.class).iterator(); i.hasNext();) {
				try {
					ModuleRegistry service = (ModuleRegistry)i.next();
					setModuleRegistry(service);
					refCount += 1;
					if ((maxRef > 0)
					    && (refCount == maxRef)) {
						break;
					}
				}
				catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
		}
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.modules.ModuleRegistry services.");
		spi_log.trace("Activating ModuleUriResolver");
		activate();
    }

	/**
	 * Deactivate this component.
	 */
	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
