/*
 * Wraps a MathCAT.Provider so it can be registered as a service with properties, and forwards
 * transform lookups and context binding to that one delegate. Each instance builds its own
 * delegate and a property map holding the component name. spi_deactivate does no work, so
 * construction is the only step needed before use.
 */
package org.fensavia.pipeline.mathcat.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.common.Transform;
import org.fensavia.pipeline.braille.common.TransformProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MathCAT_Provider_SPI implements ServiceWithProperties, TransformProvider<Transform> {

	private final static Logger spi_log = LoggerFactory.getLogger(MathCAT_Provider_SPI.class);
	/**
	 * Raw map returned as is by spi_getProperties, so every caller shares and can change this one
	 * instance.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;
	private final MathCAT.Provider delegate;

	/**
	 * Creates an MathCAT_Provider service object.
	 */
	public MathCAT_Provider_SPI() {
		delegate = new MathCAT.Provider();
		spi_log.trace("Creating MathCAT.Provider");
		spi_props = new HashMap();
		spi_props.put("component.name", "mathcat-provider");
	}

	/**
	 * Deactivates this object.
	 */
	public void spi_deactivate() {
		// nothing to do
	}

	/**
	 * Gets properties of this object.
	 * @return the properties.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}

	@Override
	public Iterable<Transform> get(Query query) {
		return delegate.get(query);
	}

	@Override
	public TransformProvider<Transform> withContext(Logger context) {
		// Returns the delegate's result, not this wrapper, so the returned provider has no service
		// properties of its own.
		return delegate.withContext(context);
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	@Override
	public int hashCode() {
		// hashCode, equals and toString all forward to the delegate, so a wrapper hashes and
		// prints as its delegate does.
		return delegate.hashCode();
	}

	public boolean equals(Object o) {
		return delegate.equals(o);
	}
}
