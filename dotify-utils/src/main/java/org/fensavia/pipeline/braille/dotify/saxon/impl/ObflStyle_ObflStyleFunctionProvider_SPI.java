/*
 * Makes an ObflStyle.ObflStyleFunctionProvider available as a plain service: construction builds
 * the wrapped provider and a property map whose component.name is ObflStyle, and each
 * function-definition request and each identity method is passed on to that provider.
 */
package org.fensavia.pipeline.braille.dotify.saxon.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObflStyle_ObflStyleFunctionProvider_SPI implements ServiceWithProperties, ExtensionFunctionProvider {

	private static final Logger spi_log = LoggerFactory.getLogger(ObflStyle_ObflStyleFunctionProvider_SPI.class);

	private final Map spi_props;


	private boolean spi_deactivated = false;

	private final ObflStyle.ObflStyleFunctionProvider delegate = new ObflStyle.ObflStyleFunctionProvider();

	public ObflStyle_ObflStyleFunctionProvider_SPI() {
		spi_log.trace("Creating ObflStyle.ObflStyleFunctionProvider");

		spi_props = new HashMap();
		spi_props.put("component.name","ObflStyle");



	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() { return spi_props;}

	public Collection<ExtensionFunctionDefinition> getDefinitions() {
		return delegate.getDefinitions();
	}

	/**
	 * The argument collection goes to the delegate as given; nothing is checked or copied here.
	 */
	public Collection<ExtensionFunctionDefinition> getDefinitions(Collection<Object> arguments) {
		return delegate.getDefinitions(arguments);
	}

	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * Equality is the delegate's: the other object is compared against the wrapped provider, not
	 * against this wrapper.
	 */
	public boolean equals(Object o) {
		return delegate.equals(o);
	}



}
