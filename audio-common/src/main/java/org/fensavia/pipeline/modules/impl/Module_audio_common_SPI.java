/*
 * Extends Module_audio_common so that, when constructed, it binds one XmlCatalogParser through
 * setParser and one ModuleRegistry through setModuleRegistry, each found through ServiceLoader,
 * and then calls init(). The two bindings run in that order, and each one requires exactly one
 * service. If either binding finds none, a RuntimeException is thrown and init() is never reached.
 * The only exposed property is the component name.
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

public class Module_audio_common_SPI extends
		org.fensavia.pipeline.modules.impl.Module_audio_common implements
		ServiceWithProperties {
	private static final Logger spi_log = LoggerFactory.getLogger(Module_audio_common_SPI.class);
	/* BEGIN service properties */
	private final Map spi_props;
	/* END service properties */
	/* BEGIN service delegate */
	private boolean spi_deactivated = false;

	/* END service delegate */

	public Module_audio_common_SPI() {
		super();
		spi_log.trace("Creating " + "Module_audio_common");
		spi_props = new HashMap();
		spi_props.put("component.name",
				"org.fensavia.pipeline.modules.impl.Module_audio_common");
		java.lang.Class spi_svcspec;
		/* BEGIN service bindings */
		spi_svcspec = XmlCatalogParser.class;
		spi_log.trace("Binding " + spi_svcspec.getName() + " services...");
		int count = 0;
		int min = 1;
		int max = 1;
		try {
			// If loading or iterating fails, the outer catch leaves count at 0, so the check below
			// throws.
			Iterator <XmlCatalogParser> services = ServiceLoader.load(spi_svcspec).iterator();
			while (services.hasNext()) {
				try {
					XmlCatalogParser service = services.next();
					// Each candidate that binds successfully overwrites any earlier one, but with
					// max 1 only the first is ever set.
					setParser(service);
					spi_log.trace("Bound " + spi_svcspec.getName() + " service: " +
					              service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					if (max > 0 && ++count == max)
						break;
				} catch ( Throwable exception ) {
					// A provider that fails here is skipped, and the next candidate is still
					// tried.
					spi_log.error("Error while binding "
							+ spi_svcspec.getName() + " service", exception );
				}
			}
		} catch ( Throwable exception ) {
			spi_log.error("Error while binding "
					+ spi_svcspec.getName() + " services", exception );
		}
		if (count < min) {
			spi_log.warn("No " + spi_svcspec.getName() + " found");
			throw new RuntimeException("No "
					+ spi_svcspec.getName() + " found");
		} else
			spi_log.trace("Bound " + count + " " + spi_svcspec.getName()
					+ " services.");
		// The same variables are reused for the second binding, so count must be reset. If it
		// stayed at 1 from the parser binding, ++count would reach 2 and never equal max 1, and
		// every registry found would be bound in turn.
		spi_svcspec = ModuleRegistry.class;
		spi_log.trace("Binding " + spi_svcspec.getName() + " services...");
		count = 0;
		min = 1;
		max = 1;
		try {
			Iterator <ModuleRegistry> services = ServiceLoader.load(spi_svcspec).iterator();
			while (services.hasNext()) {
				try {
					ModuleRegistry service = services.next();
					setModuleRegistry(service);
					spi_log.trace("Bound " + spi_svcspec.getName() + " service: " +
					              service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					// The break stops at the first registry that binds, matching max 1.
					if (max > 0 && ++count == max)
						break;
				} catch ( Throwable exception ) {
					spi_log.error("Error while binding "
							+ spi_svcspec.getName() + " service", exception );
				}
			}
		} catch ( Throwable exception ) {
			spi_log.error("Error while binding "
					+ spi_svcspec.getName() + " services", exception );
		}
		// This check comes before init(), so init() only runs once both the parser and the
		// registry have been set.
		if (count < min) {
			spi_log.warn("No " + spi_svcspec.getName() + " found");
			throw new RuntimeException("No "
					+ spi_svcspec.getName() + " found");
		} else
			spi_log.trace("Bound " + count + " " + spi_svcspec.getName()
					+ " services.");
		/* END service bindings */
		spi_log.trace("Activating " + "Module_audio_common");
		/* BEGIN service activator */
		init();
		/* END service activator */
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		// Callers receive the same map instance held in spi_props, not a copy.
		return spi_props;
	}
}
