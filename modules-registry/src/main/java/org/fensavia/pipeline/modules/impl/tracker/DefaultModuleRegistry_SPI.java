/*
 * Builds a DefaultModuleRegistry from the ModuleRef implementations that ServiceLoader finds,
 * passing each one to addModule and then calling init(). Any number of modules is accepted,
 * including none, and a provider that fails to load is logged and skipped. Teardown goes through
 * spi_deactivate, which calls close() behind a flag and can be reached directly or from finalize.
 */
package org.fensavia.pipeline.modules.impl.tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.modules.ModuleRef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter.
 */
public class DefaultModuleRegistry_SPI extends DefaultModuleRegistry implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(DefaultModuleRegistry_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;

    public DefaultModuleRegistry_SPI() {
		spi_log.trace("Creating DefaultModuleRegistry");
		spi_props = new HashMap();
		spi_props.put("component.name", "module-registry");
		spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRef services...");
		// Because minRef is 0, construction succeeds with no modules, and maxRef -1 fails the
		// maxRef > 0 test, so the loop never stops early; for example, three providers give
		// refCount 3.
		int minRef = 0;
		int maxRef = -1;
		int refCount = 0;
		try {
			for (Iterator i = ServiceLoader.load(ModuleRef.class).iterator(); i.hasNext();) {
				try {
					ModuleRef service = (ModuleRef)i.next();
					addModule(service);
					refCount += 1;
					if ((maxRef > 0)
					    && (refCount == maxRef)) {
						break;
					}
				}
				catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRef service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRef services", e);
		}
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.pipeline.modules.ModuleRef found");
			throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRef found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.modules.ModuleRef services.");
		spi_log.trace("Activating DefaultModuleRegistry");
		init();
    }

	@Override
	protected void finalize() throws Throwable {
		spi_deactivate();
		super.finalize();
	}

	/**
	 * Deactivate this component.
	 */
	public void spi_deactivate() {
		// The flag turns repeat calls, such as an explicit call followed by finalize, into no-ops;
		// it is set in finally, so a close() that throws is not tried again.
		if (!spi_deactivated) {
			spi_log.trace("Deactivating DefaultModuleRegistry");
			try { close(); } catch (Throwable e) {
				spi_log.error("Caught exception while deactivating DefaultModuleRegistry", e);
			} finally {
				spi_deactivated = true;
			}
		}
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
