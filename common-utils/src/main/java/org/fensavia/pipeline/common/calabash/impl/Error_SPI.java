/*
 * Makes an Error step provider available as a service that carries a property map, and sends step
 * creation and identity calls to one wrapped Error instance. The constructor fills the map and
 * nothing changes it afterwards.
 */
package org.fensavia.pipeline.common.calabash.impl;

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

public class Error_SPI
	implements
		ServiceWithProperties,
		XProcStepProvider {

	private final static Logger log = LoggerFactory.getLogger(Error_SPI.class);
	private final Map                                props;
	private boolean                                 deactivated = false;
	/**
	 * The wrapper holds a single delegate for its whole life, and each newStep call goes to it.
	 */
	private final Error delegate      = new Error();

	public Error_SPI () {
		super();
		
		log.trace("Creating Error");
			props = new HashMap<>();
			props.put("component.name", "pxi:error");
			// The braces hold the internal namespace URI, and the step's local name follows them.
			props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc/internal}error");
	
	}
	
	public void spi_deactivate() {}

	/**
	 * This returns the same mutable map on each call, not a copy.
	 */
	public Map spi_getProperties() {
		return this.props;
	}
	
	
	
		@Override
		public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
			return this.delegate.newStep(runtime, step, monitor, properties);
		}
	
	
		@Override
		public String toString() {
			return this.delegate.toString();
		}
	
	
		@Override
		public int hashCode() {
			return this.delegate.hashCode();
		}
	
	
		@Override
		public boolean equals(Object o) {
			return this.delegate.equals(o);
		}
	
}
