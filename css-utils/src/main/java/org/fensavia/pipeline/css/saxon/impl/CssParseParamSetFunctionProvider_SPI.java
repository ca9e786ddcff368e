/*
 * Serves as the service-loader counterpart of CssParseParamSetFunctionProvider. It builds one
 * delegate and forwards the definition, string, hash and equality calls to it, and its property
 * map carries the same component name. It binds no other services, so construction only fills the
 * map.
 */
package org.fensavia.pipeline.css.saxon.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CssParseParamSetFunctionProvider_SPI implements org.fensavia.common.spi.ServiceWithProperties ,org.fensavia.common.xpath.saxon.ExtensionFunctionProvider {
	
	private static final Logger log = LoggerFactory.getLogger(CssParseParamSetFunctionProvider_SPI.class);
	
	@Override
	public java.util.Map spi_getProperties() {
		return props;
	}
	
	private final java.util.Map props;
	
	private boolean deactivated = false;

	public void spi_deactivate() {
		// nothing to do
	}
	
	/**
	 * Each wrapper instance gets its own delegate, and both getDefinitions overloads return what
	 * that delegate produces.
	 */
	private final CssParseParamSetFunctionProvider delegate = new CssParseParamSetFunctionProvider();
	
	public java.util.Collection<net.sf.saxon.lib.ExtensionFunctionDefinition> getDefinitions() {
		return delegate.getDefinitions();
	}
	
	public java.util.Collection<net.sf.saxon.lib.ExtensionFunctionDefinition> getDefinitions(java.util.Collection<Object> extraServices) {
		return delegate.getDefinitions(extraServices);
	}
	
	@Override
	public String toString() { return delegate.toString(); }
	
	@Override
	public int hashCode() { return delegate.hashCode(); }
	
	@Override
	public boolean equals(Object obj) { return delegate.equals(obj); }
	
	public CssParseParamSetFunctionProvider_SPI() {
		log.trace("Creating CssParseParamSetFunctionProvider");
		props = new java.util.HashMap();
		// This value matches the name in the delegate's @Component annotation.
		props.put("component.name","pf:css-parse-param-set");
		
	}
}
