/*
 * Exposes the Saxon extension function definitions of a wrapped CssMediaFunctionProvider under the
 * component name pf:css-parse-medium, for code that finds services through a service loader. The
 * constructor first fills the property map. It then looks up each MediumProvider service and binds
 * it into the delegate, so the definitions returned later reflect the providers bound at
 * construction. The definition, string, hash and equality calls all forward to the delegate.
 */
package org.fensavia.pipeline.css.saxon.impl;

import org.fensavia.common.spi.ServiceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CssMediaFunctionProvider_SPI implements org.fensavia.common.spi.ServiceWithProperties ,org.fensavia.common.xpath.saxon.ExtensionFunctionProvider {
	
	private static final Logger log = LoggerFactory.getLogger(CssMediaFunctionProvider_SPI.class);
	
	@Override
	public java.util.Map spi_getProperties() {
		return props;
	}
	
	private final java.util.Map props;
	
	private boolean deactivated = false;

	public void spi_deactivate() {
		// nothing to do
	}
	
	/**
	 * This field is initialized before the constructor body runs, so the binding loop below can
	 * already call into it.
	 */
	private final CssMediaFunctionProvider delegate = new CssMediaFunctionProvider();
	
	public java.util.Collection<net.sf.saxon.lib.ExtensionFunctionDefinition> getDefinitions() {
		return delegate.getDefinitions();
	}
	
	public java.util.Collection<net.sf.saxon.lib.ExtensionFunctionDefinition> getDefinitions(java.util.Collection<Object> extraServices) {
		return delegate.getDefinitions(extraServices);
	}
	
	@Override
	public String toString() { return delegate.toString(); }
	
	@Override
	public int hashCode() { return delegate.hashCode(); }
	
	@Override
	public boolean equals(Object obj) { return delegate.equals(obj); }
	
	public CssMediaFunctionProvider_SPI() {
		log.trace("Creating CssMediaFunctionProvider");
		props = new java.util.HashMap();
		props.put("component.name","pf:css-parse-medium");
		log.trace("Binding org.fensavia.pipeline.css.MediumProvider services...");
		// A minimum of 0 lets an empty lookup pass the check below. A maximum of -1 sets no cap,
		// because the break only fires for a positive maximum.
		int minRef = 0;
		int maxRef = -1;
		int refCount = 0;
		try {
			java.util.Iterator<org.fensavia.pipeline.css.MediumProvider> services = ServiceLoader.load(org.fensavia.pipeline.css.MediumProvider.class).iterator();
			while (services.hasNext()) {
				// A failure while fetching or binding one service is logged, and the loop moves on
				// to the next one. A failure from loading or from hasNext reaches the outer catch
				// and ends the whole lookup.
				try {
					org.fensavia.pipeline.css.MediumProvider service = services.next();
					delegate.bindMediumProvider(service);
					log.trace("Bound org.fensavia.pipeline.css.MediumProvider service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					refCount++;
					if (maxRef > 0 && refCount == maxRef)
						break;
				} catch (Throwable e) {
					log.error("Error while binding org.fensavia.pipeline.css.MediumProvider service", e);
				}
			}
		} catch (Throwable e) { log.error("Error while binding org.fensavia.pipeline.css.MediumProvider services", e); }
		if (refCount < minRef) {
			log.warn("No org.fensavia.pipeline.css.MediumProvider found");
			throw new RuntimeException("No org.fensavia.pipeline.css.MediumProvider found");
		} else
			log.trace("Bound " + refCount + " org.fensavia.pipeline.css.MediumProvider services.");
		
	}
}
