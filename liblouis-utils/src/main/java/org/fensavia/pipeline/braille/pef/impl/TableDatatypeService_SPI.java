/*
 * Makes TableDatatypeService available as a service by subclassing it rather than wrapping it. The
 * constructor looks up one TableRegistry and passes it to the inherited setTableRegistry. All
 * other behaviour is inherited. This class adds only the properties map and the binding, and
 * throws a RuntimeException when no registry could be set.
 */
package org.fensavia.pipeline.braille.pef.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableDatatypeService_SPI extends TableDatatypeService implements ServiceWithProperties {
	private static final Logger spi_log = LoggerFactory.getLogger(TableDatatypeService_SPI.class);

	private final Map spi_props;
	private boolean spi_deactivated = false;

	public TableDatatypeService_SPI() {
		super();
		spi_log.trace("Creating TableDatatypeService");
		spi_props = new HashMap();
		// The component.name entry names the superclass, not this subclass.
		spi_props.put("component.name", "org.fensavia.pipeline.braille.pef.impl.TableDatatypeService");
		{
			spi_log.trace("Binding org.fensavia.pipeline.braille.pef.TableRegistry services...");
			int minRef = 1;
			// The first registry set successfully ends the loop, because refCount 1 equals maxRef
			// 1; any further registries are ignored.
			int maxRef = 1;
			int refCount = 0;
			try {
				Iterator<org.fensavia.pipeline.braille.pef.TableRegistry> services =
					org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.braille.pef.TableRegistry.class).iterator();
				while (services.hasNext()) {
					try {
						org.fensavia.pipeline.braille.pef.TableRegistry service = services.next();
						// setTableRegistry is the inherited method, so the registry goes into the
						// superclass's own state.
						setTableRegistry(service);
						spi_log.trace("Bound org.fensavia.pipeline.braille.pef.TableRegistry service: "
							+ service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						refCount++;
						if (maxRef > 0 && refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.braille.pef.TableRegistry service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.pipeline.braille.pef.TableRegistry services", e);
			}
			// If every registry failed or none exists, refCount is 0 and construction stops with a
			// RuntimeException.
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.braille.pef.TableRegistry found");
				throw new RuntimeException("No org.fensavia.pipeline.braille.pef.TableRegistry found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.braille.pef.TableRegistry services.");
		}
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
