/*
 * Makes a FileFormatCatalog available as a MediumProvider service. The constructor creates the
 * catalog and binds three kinds of service to it in a fixed order: every FileFormatProvider, then
 * every EmbosserProvider, then one TableRegistry. get passes media queries to the catalog. The
 * first two kinds are optional and unlimited. A missing TableRegistry makes the constructor throw
 * a RuntimeException, so an instance exists only with its registry bound.
 */
package org.fensavia.pipeline.braille.pef.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.css.MediumProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileFormatCatalog_SPI implements ServiceWithProperties, MediumProvider {
	private static final Logger spi_log = LoggerFactory.getLogger(FileFormatCatalog_SPI.class);

	/**
	 * Carries the single component.name entry. spi_getProperties hands it out as it is.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;
	private final FileFormatCatalog delegate;

	public FileFormatCatalog_SPI() {
		delegate = new FileFormatCatalog();
		spi_log.trace("Creating FileFormatCatalog");
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.braille.pef.impl.FileFormatCatalog");
		{
			spi_log.trace("Binding org.fensavia.dotify.api.embosser.FileFormatProvider services...");
			// minRef 0 means the check below can never fire, because refCount starts at 0 and only
			// grows. If there are no file format providers, only a count of 0 is logged.
			int minRef = 0;
			// maxRef -1 removes the limit, since the break needs maxRef > 0. Every provider the
			// loader yields is offered to the catalog.
			int maxRef = -1;
			int refCount = 0;
			try {
				Iterator<org.fensavia.dotify.api.embosser.FileFormatProvider> services =
					org.fensavia.common.spi.ServiceLoader.load(org.fensavia.dotify.api.embosser.FileFormatProvider.class).iterator();
				while (services.hasNext()) {
					// A provider that fails to load or register is logged and skipped. The loop
					// goes on with the next, and refCount counts only the providers actually
					// added.
					try {
						org.fensavia.dotify.api.embosser.FileFormatProvider service = services.next();
						delegate.addFileFormatProvider(service);
						spi_log.trace("Bound org.fensavia.dotify.api.embosser.FileFormatProvider service: "
							+ service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						refCount++;
						if (maxRef > 0 && refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.dotify.api.embosser.FileFormatProvider service", e);
					}
				}
			} catch (Throwable e) {
				// A failure of the loader or iterator itself ends this block early. Providers
				// already added stay in the catalog, and binding moves on to embossers.
				spi_log.error("Error while binding org.fensavia.dotify.api.embosser.FileFormatProvider services", e);
			}
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.dotify.api.embosser.FileFormatProvider found");
				throw new RuntimeException("No org.fensavia.dotify.api.embosser.FileFormatProvider found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.dotify.api.embosser.FileFormatProvider services.");
		}
		{
			spi_log.trace("Binding org.fensavia.dotify.api.embosser.EmbosserProvider services...");
			int minRef = 0;
			// This block binds embosser providers in the same optional, unlimited way.
			int maxRef = -1;
			int refCount = 0;
			try {
				Iterator<org.fensavia.dotify.api.embosser.EmbosserProvider> services =
					org.fensavia.common.spi.ServiceLoader.load(org.fensavia.dotify.api.embosser.EmbosserProvider.class).iterator();
				while (services.hasNext()) {
					try {
						org.fensavia.dotify.api.embosser.EmbosserProvider service = services.next();
						delegate.addEmbosserProvider(service);
						spi_log.trace("Bound org.fensavia.dotify.api.embosser.EmbosserProvider service: "
							+ service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						refCount++;
						if (maxRef > 0 && refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.dotify.api.embosser.EmbosserProvider service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.dotify.api.embosser.EmbosserProvider services", e);
			}
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.dotify.api.embosser.EmbosserProvider found");
				throw new RuntimeException("No org.fensavia.dotify.api.embosser.EmbosserProvider found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.dotify.api.embosser.EmbosserProvider services.");
		}
		{
			spi_log.trace("Binding org.fensavia.pipeline.braille.pef.TableRegistry services...");
			// The registry, unlike the two blocks above, is required and single. The first
			// successful bind sets refCount to 1, which equals maxRef, and the loop breaks. If
			// none binds, refCount is 0, below minRef 1, and the constructor throws.
			int minRef = 1;
			int maxRef = 1;
			int refCount = 0;
			try {
				Iterator<org.fensavia.pipeline.braille.pef.TableRegistry> services =
					org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.braille.pef.TableRegistry.class).iterator();
				while (services.hasNext()) {
					try {
						org.fensavia.pipeline.braille.pef.TableRegistry service = services.next();
						delegate.bindTableRegistry(service);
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
			// This check comes last, so the file format and embosser providers are already in the
			// catalog when it throws. The half-built instance is never returned.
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

	/**
	 * Media queries are answered entirely by the catalog.
	 */
	public Iterable<? extends org.fensavia.pipeline.css.Medium> get(cz.vutbr.web.css.MediaQuery query) {
		return delegate.get(query);
	}

	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * Identity follows the delegate: equals compares the argument with the catalog, not with this
	 * wrapper.
	 */
	public boolean equals(Object o) {
		return delegate.equals(o);
	}
}
