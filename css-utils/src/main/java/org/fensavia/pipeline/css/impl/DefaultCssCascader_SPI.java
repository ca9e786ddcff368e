/*
 * Presents a DefaultCssCascader as a service with a properties map. It forwards supportsMedium,
 * newInstance, toString, hashCode and equals to one private delegate that is created along with
 * the wrapper. The constructor fills the map with a single "component.name" entry, and nothing in
 * the wrapper changes the delegate's state.
 */
package org.fensavia.pipeline.css.impl;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.URIResolver;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.transform.XMLTransformer;
import org.fensavia.pipeline.css.CssCascader;
import org.fensavia.pipeline.css.CssPreProcessor;
import org.fensavia.pipeline.css.Medium;
import org.fensavia.pipeline.css.XsltProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCssCascader_SPI implements ServiceWithProperties, CssCascader {

	private final static Logger spi_log = LoggerFactory.getLogger(DefaultCssCascader_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;
	/**
	 * Each wrapper owns exactly one delegate, and all answers come from it, so two wrappers are
	 * equal only when their delegates are.
	 */
	private final DefaultCssCascader delegate = new DefaultCssCascader();

	public DefaultCssCascader_SPI() {
		spi_log.trace("Creating DefaultCssCascader");
		spi_props = new HashMap();
		spi_props.put("component.name", "DefaultCssCascader");
	}

	public void spi_deactivate() {
	}

	/**
	 * Hands out the live map rather than a copy, so a caller that edits it changes this service's
	 * properties for everyone.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}

	public boolean supportsMedium(Medium medium) {
		return delegate.supportsMedium(medium);
	}

	public XMLTransformer newInstance(Medium medium, String baseURI, URIResolver uriResolver, CssPreProcessor preProcessor,
	                                  XsltProcessor xsltProcessor, QName transformation, boolean includePreTranslationPass) {
		return delegate.newInstance(medium, baseURI, uriResolver, preProcessor, xsltProcessor, transformation, includePreTranslationPass);
	}

	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	/**
	 * Passes the argument straight to the delegate's equals, so any comparison, including one
	 * against another wrapper, is decided by the delegate.
	 */
	public boolean equals(Object o) {
		return delegate.equals(o);
	}
}
