/*
 * Makes a LiblouisDisplayTableProvider available as a service. The constructor creates the
 * provider, binds one LiblouisTableJnaImplProvider from the service loader to it, then calls init.
 * Every TableProvider method is passed straight to that provider. If no provider could be bound,
 * construction throws a RuntimeException, so any instance has its single binding and has been
 * initialised.
 */
package org.fensavia.pipeline.braille.liblouis.pef.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.braille.pef.TableProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiblouisDisplayTableProvider_SPI implements ServiceWithProperties, TableProvider {
	private static final Logger spi_log = LoggerFactory.getLogger(LiblouisDisplayTableProvider_SPI.class);

	/**
	 * Holds the one component.name entry. spi_getProperties returns this same map object, so
	 * callers share it.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;
	private final LiblouisDisplayTableProvider delegate;

	public LiblouisDisplayTableProvider_SPI() {
		delegate = new LiblouisDisplayTableProvider();
		spi_log.trace("Creating LiblouisDisplayTableProvider");
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.braille.liblouis.pef.impl.LiblouisDisplayTableProvider");
		{
			spi_log.trace("Binding org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider services...");
			int minRef = 1;
			// With maxRef 1 the loop stops after the first successful bind: refCount becomes 1,
			// which equals maxRef, so later providers are never touched.
			int maxRef = 1;
			int refCount = 0;
			try {
				Iterator<org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider> services =
					org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider.class).iterator();
				while (services.hasNext()) {
					// If getting or binding a provider throws, the error is logged and that
					// provider is skipped. refCount only grows after a successful bind, so the
					// next provider is tried instead.
					try {
						org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider service = services.next();
						delegate.bindLiblouisTableJnaImplProvider(service);
						spi_log.trace("Bound org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider service: "
							+ service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						refCount++;
						if (maxRef > 0 && refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider service", e);
					}
				}
			} catch (Throwable e) {
				// A failure in the loader or iterator ends the search, but control still reaches
				// the minRef check below.
				spi_log.error("Error while binding org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider services", e);
			}
			// minRef 1 makes a zero count fatal. For example, if the only provider throws while
			// binding, refCount stays 0 and the constructor throws here.
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider found");
				throw new RuntimeException("No org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.braille.liblouis.impl.LiblouisTableJnaImplProvider services.");
		}
		spi_log.trace("Activating LiblouisDisplayTableProvider");
		// init runs only after binding, so the delegate is activated with its provider already
		// set.
		delegate.init();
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

	public org.fensavia.dotify.api.table.Table newFactory(java.lang.String identifier) {
		return delegate.newFactory(identifier);
	}

	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * Equality, hashing and toString are those of the delegate, not of this wrapper.
	 */
	public boolean equals(Object o) {
		return delegate.equals(o);
	}
}
