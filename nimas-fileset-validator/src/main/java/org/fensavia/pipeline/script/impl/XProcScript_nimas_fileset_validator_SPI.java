/*
 * Makes the script service usable without an OSGi runtime. The constructor builds the properties
 * the annotation declares, plus component.name taken from the annotation's name, and activates the
 * instance straight away.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_nimas_fileset_validator_SPI extends XProcScript_nimas_fileset_validator implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_nimas_fileset_validator_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public XProcScript_nimas_fileset_validator_SPI() {
		spi_log.trace("Creating XProcScript_nimas_fileset_validator");
		// Returned as is by spi_getProperties and built apart from the map given to activate, so
		// the two are separate instances.
		spi_props = new HashMap();
		spi_props.put("component.name", "nimas-fileset-validator");
		spi_props.put("script.id", "nimas-fileset-validator");
		spi_props.put("script.description", "Validate a NIMAS Fileset. Supports inclusion of MathML.");
		spi_props.put("script.url", "/xml/__processed__nimas-fileset-validator.xpl");
		// Same version string that the module's constructor passes, 2.1.6.
		spi_props.put("script.version", "2.1.6");
		spi_log.trace("Activating XProcScript_nimas_fileset_validator");
		Map props = new HashMap();
		props.put("component.name", "nimas-fileset-validator");
		props.put("script.id", "nimas-fileset-validator");
		props.put("script.description", "Validate a NIMAS Fileset. Supports inclusion of MathML.");
		props.put("script.url", "/xml/__processed__nimas-fileset-validator.xpl");
		props.put("script.version", "2.1.6");
		// After this call the instance is already active, and nothing else needs to activate it.
		activate(props);
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
