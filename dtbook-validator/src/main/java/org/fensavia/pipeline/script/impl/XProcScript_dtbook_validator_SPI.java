/*
 * Lets the dtbook-validator script service be created without an OSGi container. The constructor
 * records the five properties the component annotation declares in spi_props. It then builds a
 * second, equal map and passes it to activate, the step the container would otherwise perform.
 * spi_getProperties reports spi_props.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_dtbook_validator_SPI extends XProcScript_dtbook_validator implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_dtbook_validator_SPI.class);
	/**
	 * Given back directly by spi_getProperties, so callers share this one instance.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public XProcScript_dtbook_validator_SPI() {
		spi_log.trace("Creating " + XProcScript_dtbook_validator.class.getSimpleName());
		spi_props = new HashMap();
		spi_props.put("component.name", "dtbook-validator");
		spi_props.put("script.id", "dtbook-validator");
		spi_props.put("script.description", "Validates DTBook documents. Supports inclusion of MathML.");
		spi_props.put("script.url", "/xml/__processed__dtbook-validator.xpl");
		spi_props.put("script.version", "3.0.12");

		spi_log.trace("Activating " + XProcScript_dtbook_validator.class.getSimpleName());
		// Kept apart from spi_props, so whatever activate does with its argument cannot alter the
		// reported properties.
		Map props = new HashMap();
		props.put("component.name", "dtbook-validator");
		props.put("script.id", "dtbook-validator");
		props.put("script.description", "Validates DTBook documents. Supports inclusion of MathML.");
		props.put("script.url", "/xml/__processed__dtbook-validator.xpl");
		props.put("script.version", "3.0.12");
		activate(props);
	}

	public void spi_deactivate() { }

	public Map spi_getProperties() {
		return spi_props;
	}
}
