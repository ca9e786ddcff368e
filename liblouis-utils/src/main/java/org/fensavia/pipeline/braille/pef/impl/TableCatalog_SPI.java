/*
 * Makes a TableCatalog available as a TableProvider service. The constructor creates the catalog
 * and adds every table provider the service loader yields. list, get and newFactory are passed to
 * the catalog. Binding is optional, so a catalog with no providers is still constructed.
 */
package org.fensavia.pipeline.braille.pef.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableCatalog_SPI implements ServiceWithProperties, org.fensavia.pipeline.braille.pef.TableProvider {
	private static final Logger spi_log = LoggerFactory.getLogger(TableCatalog_SPI.class);

	/**
	 * Holds only the component.name entry, returned as it is by spi_getProperties.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;
	private final TableCatalog delegate;

	public TableCatalog_SPI() {
		delegate = new TableCatalog();
		spi_log.trace("Creating TableCatalog");
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.braille.pef.impl.TableCatalog");
		{
			spi_log.trace("Binding org.fensavia.dotify.api.table.TableProvider services...");
			int minRef = 0;
			// A negative maxRef disables the early break, so the loop runs until the iterator is
			// exhausted.
			int maxRef = -1;
			int refCount = 0;
			try {
				Iterator<org.fensavia.dotify.api.table.TableProvider> services =
					org.fensavia.common.spi.ServiceLoader.load(org.fensavia.dotify.api.table.TableProvider.class).iterator();
				while (services.hasNext()) {
					// Each provider is added on its own. One that throws is logged and the loop
					// moves on, so refCount ends as the number actually added.
					try {
						org.fensavia.dotify.api.table.TableProvider service = services.next();
						delegate.addTableProvider(service);
						spi_log.trace("Bound org.fensavia.dotify.api.table.TableProvider service: "
							+ service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						refCount++;
						if (maxRef > 0 && refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.dotify.api.table.TableProvider service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.dotify.api.table.TableProvider services", e);
			}
			// With minRef 0 this branch is never reached, so a catalog without providers is still
			// built.
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.dotify.api.table.TableProvider found");
				throw new RuntimeException("No org.fensavia.dotify.api.table.TableProvider found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.dotify.api.table.TableProvider services.");
		}
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}

	public java.util.Collection<org.fensavia.dotify.api.factory.FactoryProperties> list() {
		return delegate.list();
	}

	public Iterable<org.fensavia.dotify.api.table.Table> get(org.fensavia.pipeline.braille.common.Query query) {
		return delegate.get(query);
	}

	/**
	 * The identifier is resolved by the catalog.
	 */
	public org.fensavia.dotify.api.table.Table newFactory(java.lang.String identifier) {
		return delegate.newFactory(identifier);
	}

	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(Object o) {
		return delegate.equals(o);
	}
}
