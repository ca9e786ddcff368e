/*
 * Makes a NormalizeLangDefinition available as a service that carries a property map, and forwards
 * both getDefinitions overloads and the identity calls to one wrapped instance. The map is filled
 * in the constructor and holds only the component name "NormalizeLang".
 */
package org.fensavia.pipeline.common.saxon.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NormalizeLangDefinition_SPI
	implements
		ServiceWithProperties,
		ExtensionFunctionProvider {

	private final static Logger log = LoggerFactory.getLogger(NormalizeLangDefinition_SPI.class);
	private final Map                                props;
	private boolean                                 deactivated = false;
	/**
	 * Every call goes to this single delegate, which is created together with the wrapper.
	 */
	private final NormalizeLangDefinition delegate      = new NormalizeLangDefinition();

	public NormalizeLangDefinition_SPI () {
		super();
		
		log.trace("Creating NormalizeLangDefinition");
			props = new HashMap<>();
			props.put("component.name", "NormalizeLang");
	
	}
	
	public void spi_deactivate() {}

	public Map spi_getProperties() {
		return this.props;
	}
	
	
	
		@Override
		public Collection<ExtensionFunctionDefinition> getDefinitions() {
			return this.delegate.getDefinitions();
		}
	
	
		@Override
		public Collection<ExtensionFunctionDefinition> getDefinitions(Collection<Object> context) {
			// The context is handed over unchanged, so the delegate alone decides which
			// definitions apply.
			return this.delegate.getDefinitions(context);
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
			// The identity check lets the wrapper equal itself; delegate.equals receives the
			// wrapper, not the delegate, so on its own it might not return true.
			return this == o || this.delegate.equals(o);
		}
	
}
