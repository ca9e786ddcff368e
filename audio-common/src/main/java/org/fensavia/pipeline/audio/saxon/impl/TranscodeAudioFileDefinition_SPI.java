/*
 * Wraps a TranscodeAudioFileDefinition delegate so it can be found as a service that supplies
 * XPath extension function definitions. The constructor looks up AudioServices implementations
 * through ServiceLoader, injects the first one that binds into the delegate, and records a
 * component name property. Both getDefinitions variants and the Object methods simply forward to
 * the delegate. If no AudioServices can be bound, construction fails with a RuntimeException.
 */
package org.fensavia.pipeline.audio.saxon.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.fensavia.pipeline.audio.AudioServices;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscodeAudioFileDefinition_SPI implements
		ServiceWithProperties, ExtensionFunctionProvider {
	private static final Logger spi_log = LoggerFactory.getLogger(TranscodeAudioFileDefinition_SPI.class);
	/* BEGIN service properties */
	private final Map spi_props;
	/* END service properties */
	/* BEGIN service delegate */
	private boolean spi_deactivated = false;
	/**
	 * Built during field initialization, before the constructor body runs, so the binding loop
	 * below can inject into it.
	 */
	private final TranscodeAudioFileDefinition delegate = new TranscodeAudioFileDefinition();
	/* END service delegate */

	public TranscodeAudioFileDefinition_SPI() {
		super();
		spi_log.trace("Creating " + "TranscodeAudioFileDefinition");
		spi_props = new HashMap();
		spi_props.put("component.name",
				"TranscodeAudioFile");
		java.lang.Class spi_svcspec;
		/* BEGIN service bindings */
		spi_svcspec = AudioServices.class;
		spi_log.trace("Binding " + spi_svcspec.getName() + " services...");
		int count = 0;
		// With min and max both 1, exactly one service is bound: later candidates are ignored and
		// zero candidates aborts construction.
		int min = 1;
		int max = 1;
		try {
			Iterator <AudioServices> services = ServiceLoader.load(spi_svcspec).iterator();
			while (services.hasNext()) {
				// A candidate that fails to load, or whose injection throws, is logged and skipped
				// without incrementing count, and the loop moves on to the next one.
				try {
					AudioServices service = services.next();
					delegate.setAudioServices(service);
					spi_log.trace("Bound " + spi_svcspec.getName() + " service: " +
					              service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					// Because of short-circuit evaluation, count only increments while max > 0.
					// Example: with max 1, the first successful binding sets count to 1 and
					// breaks. With max 0, every candidate would be bound and count would stay 0.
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
		// A failure of load() or iterator() is caught by the outer handler and leaves count at 0,
		// so it ends up here as well.
		if (count < min) {
			spi_log.warn("No " + spi_svcspec.getName() + " found");
			throw new RuntimeException("No "
					+ spi_svcspec.getName() + " found");
		} else
			spi_log.trace("Bound " + count + " " + spi_svcspec.getName()
					+ " services.");
		/* END service bindings */
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}

	/* BEGIN service interface methods */
	public Collection<ExtensionFunctionDefinition> getDefinitions() {
		return delegate.getDefinitions();
	}

	/* END service interface methods */

	/* BEGIN service interface (generics) methods */
	public Collection<ExtensionFunctionDefinition> getDefinitions(
			Collection<Object> context) {
		return delegate.getDefinitions(context);
	}

	/* END service interface (generics) methods */

	/* BEGIN object methods */
	public java.lang.String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(java.lang.Object obj) {
		// obj is passed to the delegate unchanged, so the result is whatever the delegate's equals
		// decides for that object.
		return delegate.equals(obj);
	}

	/* END object methods */
}
