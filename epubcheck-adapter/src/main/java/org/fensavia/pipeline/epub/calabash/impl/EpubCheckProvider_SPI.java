/*
 * Wraps an EpubCheckProvider so it can be found as a service and used as an XProc step provider.
 * The constructor fills a property map with the component name and the step's qualified type, and
 * newStep, toString, hashCode and equals all pass straight through to the wrapped provider.
 */
package org.fensavia.pipeline.epub.calabash.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpubCheckProvider_SPI implements ServiceWithProperties, XProcStepProvider {
	
	private static final Logger spi_log = LoggerFactory.getLogger(EpubCheckProvider_SPI.class);
	
	private final Map spi_props;
	
	private boolean spi_deactivated = false;
	
	// all step creation and object methods are forwarded to this instance
	private final EpubCheckProvider delegate = new EpubCheckProvider();
	
	public EpubCheckProvider_SPI() {
		super();
		spi_log.trace("Creating EpubCheckProvider");
		spi_props = new HashMap();
		spi_props.put("component.name", "pxi:epubcheck");
		// The type is written in {namespace}local-name form.
		spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc/internal}epubcheck");
	}
	
	public void spi_deactivate() {
	}
	
	public Map spi_getProperties() {
		// The map itself is returned, not a copy, so a caller's changes show up for every later
		// caller.
		return spi_props;
	}
	
	public String toString() {
		return delegate.toString();
	}
	
	public int hashCode() {
		return delegate.hashCode();
	}
	
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
   
	public org.fensavia.common.xproc.calabash.XProcStep newStep(com.xmlcalabash.core.XProcRuntime runtime, com.xmlcalabash.runtime.XAtomicStep step, org.fensavia.common.xproc.XProcMonitor monitor, Map<String,String> properties) {
		return delegate.newStep(runtime, step, monitor, properties);
	}
	
}
