/*
 * Makes a LogError step provider available as a service that carries a property map, and passes
 * step creation and identity calls through to one wrapped LogError instance. The properties are
 * set once, in the constructor.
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

public class LogError_SPI
	implements
		ServiceWithProperties,
		XProcStepProvider {

	private final static Logger log = LoggerFactory.getLogger(LogError_SPI.class);
	private final Map                                props;
	private boolean                                 deactivated = false;
	/**
	 * One LogError is created per wrapper, and every newStep call reuses it.
	 */
	private final LogError delegate      = new LogError();

	public LogError_SPI () {
		super();
		
		log.trace("Creating LogError");
			props = new HashMap<>();
			props.put("component.name", "px:log-error");
			// The namespace in braces together with the local name "log-error" forms the step's
			// qualified type.
			props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc}log-error");
	
	}
	
	public void spi_deactivate() {}

	public Map spi_getProperties() {
		return this.props;
	}
	
	
	
		@Override
		public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
			// The runtime, step, monitor and properties reach the delegate unchanged.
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
