/*
 * Exposes the configuration-file provider as a service with properties. The constructor records a
 * component name and a path, then activates a new delegate with those same two entries. get
 * returns whatever stream the delegate yields.
 */
package org.fensavia.common.xproc.calabash.impl;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.calabash.ConfigurationFileProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationFileProvider_file_utils_SPI implements ServiceWithProperties, ConfigurationFileProvider {

	private static final Logger spi_log = LoggerFactory.getLogger(ConfigurationFileProvider_file_utils_SPI.class);
	private final java.util.Map spi_props;

	private boolean spi_deactivated = false;
	private final ConfigurationFileProvider_file_utils delegate = new ConfigurationFileProvider_file_utils();

	public ConfigurationFileProvider_file_utils_SPI()
	{
		spi_log.trace("Creating ConfigurationFileProvider_file_utils");
		spi_props = new HashMap();
		spi_props.put("component.name", "calabash-config-file-utils");
		spi_props.put("path", "/config-calabash.xml");

		spi_log.trace("Activating ConfigurationFileProvider_file_utils");
		// activate gets its own map with the same entries, so the map returned by
		// spi_getProperties and the map handed to the delegate are distinct objects.
		java.util.Map props = new java.util.HashMap();
		props.put("component.name", "calabash-config-file-utils");
		props.put("path", "/config-calabash.xml");
		delegate.activate(props);
	}



	public void spi_deactivate()
	{
	}

	public java.util.Map spi_getProperties()
	{
		return spi_props;
	}

	/**
	 * Needs the activate call made in the constructor to have run first, which construction
	 * already guarantees.
	 */
	public InputStream get() {
		return delegate.get();
	}

	/**
	 * String form, hash code and equality are all taken from the wrapped delegate instead of from
	 * this wrapper.
	 */
	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
}
