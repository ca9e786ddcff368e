/*
 * Lets the dtbook-to-html script be used without an OSGi runtime, through the
 * ServiceWithProperties interface. The no-argument constructor builds a property map that matches
 * the component annotation. It then calls the inherited activate itself with a separate map
 * holding the same entries. spi_getProperties returns the first map, and spi_deactivate does
 * nothing.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_dtbook_to_html_SPI
extends
	XProcScript_dtbook_to_html
implements
	ServiceWithProperties
{
	private static final Logger spi_log = LoggerFactory.getLogger(
		XProcScript_dtbook_to_html_SPI.class
	);

	/**
	 * Includes component.name, which a declarative-services runtime would otherwise set from the
	 * component's name.
	 */
	private final Map spi_props;
	private boolean spi_deactivated;

	public XProcScript_dtbook_to_html_SPI() {
		spi_deactivated = false;
		spi_log.trace("Creating XProcScript_dtbook_to_html");
		spi_props = new HashMap();
		spi_props.put("component.name","dtbook-to-html");
		spi_props.put("script.id","dtbook-to-html");
		spi_props.put("script.description","Transforms DTBook XML into HTML.");
		spi_props.put("script.url","/xml/__processed__dtbook-to-html.xpl");
		spi_props.put("script.version","4.0.7");
		spi_log.trace("Activating XProcScript_dtbook_to_html");
		Map props = new HashMap();
		props.put("component.name","dtbook-to-html");
		props.put("script.id","dtbook-to-html");
		props.put("script.description","Transforms DTBook XML into HTML.");
		props.put("script.url","/xml/__processed__dtbook-to-html.xpl");
		props.put("script.version","4.0.7");
		activate(props);
	}

	public void spi_deactivate() {}

	public Map spi_getProperties() {
		return spi_props;
	}
}
