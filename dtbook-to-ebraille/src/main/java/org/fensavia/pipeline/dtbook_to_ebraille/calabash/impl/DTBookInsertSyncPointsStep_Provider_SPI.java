/*
 * Exposes the dtbook-insert-sync-points step provider to code that looks up XProcStepProvider
 * services without OSGi. It wraps one DTBookInsertSyncPointsStep.Provider and forwards newStep to
 * it. Through spi_getProperties it reports a component name and the step type in
 * {namespace}local-name form.
 */
package org.fensavia.pipeline.dtbook_to_ebraille.calabash.impl;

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

public class DTBookInsertSyncPointsStep_Provider_SPI implements org.fensavia.common.spi.ServiceWithProperties,
		org.fensavia.common.xproc.calabash.XProcStepProvider {

	private final static Logger spi_log = org.slf4j.LoggerFactory
			.getLogger(DTBookInsertSyncPointsStep_Provider_SPI.class);

	private final Map spi_props;
	private boolean spi_deactivated = false;
	/**
	 * Created once per wrapper, so every step this wrapper builds comes from this single provider
	 * instance.
	 */
	private final DTBookInsertSyncPointsStep.Provider delegate = new DTBookInsertSyncPointsStep.Provider();

	public DTBookInsertSyncPointsStep_Provider_SPI() {
		spi_log.trace("Creating DTBookInsertSyncPointsStep.Provider");
		spi_props = new HashMap();
		spi_props.put("component.name", "pxi:dtbook-insert-sync-points");
		spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc/internal}dtbook-insert-sync-points");
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}

	/**
	 * Passes runtime, step, monitor and properties through unchanged; only the delegate builds the
	 * step.
	 */
	public org.fensavia.common.xproc.calabash.XProcStep newStep(com.xmlcalabash.core.XProcRuntime runtime,
			com.xmlcalabash.runtime.XAtomicStep step, org.fensavia.common.xproc.XProcMonitor monitor,
			java.util.Map<java.lang.String, java.lang.String> properties) {
		return delegate.newStep(runtime, step, monitor, properties);
	}

	/**
	 * toString, hashCode and equals all report the delegate's values rather than anything of the
	 * wrapper's own.
	 */
	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(java.lang.Object obj) {
		return delegate.equals(obj);
	}

}
