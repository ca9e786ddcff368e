/*
 * Offers the set-doctype step provider as a service with properties. The property map holds a
 * prefixed component name and the matching {namespace}local type. Each step request, and each
 * identity query, goes to one SetDoctypeProvider owned by the wrapper.
 */
package org.fensavia.pipeline.file.calabash.impl;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetDoctypeProvider_SPI implements ServiceWithProperties, XProcStepProvider {

	private static final Logger spi_log = LoggerFactory.getLogger(SetDoctypeProvider_SPI.class);
	private final java.util.Map spi_props;

	private boolean spi_deactivated = false;
	/**
	 * The wrapper owns this delegate, creating it with the wrapper and never replacing it.
	 */
	private final SetDoctypeProvider delegate = new SetDoctypeProvider();

	public SetDoctypeProvider_SPI()
	{
		spi_log.trace("Creating SetDoctypeProvider");
		spi_props = new HashMap();
		spi_props.put("component.name", "px:set-doctype");
		spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc}set-doctype");
	}



	public void spi_deactivate()
	{
	}

	/**
	 * Hands out the same mutable map on each call, so any change a caller makes is visible to
	 * later callers.
	 */
	public java.util.Map spi_getProperties()
	{
		return spi_props;
	}

	/**
	 * Forwarding is direct: no checks or logging sit between the caller and the delegate.
	 */
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step,
			XProcMonitor monitor, Map<String,String> properties) {
		return delegate.newStep(runtime, step, monitor, properties);
	}

	public String toString() {
		return delegate.toString();
	}

	/**
	 * Identity comes from the delegate, not the wrapper.
	 */
	public int hashCode() {
		return delegate.hashCode();
	}
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
}
