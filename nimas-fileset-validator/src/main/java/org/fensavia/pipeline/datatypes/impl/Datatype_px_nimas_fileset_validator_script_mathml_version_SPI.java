/*
 * Lets the data type be used without an OSGi runtime. The constructor does the component runtime's
 * job: it builds the same properties the annotation declares, plus component.name, and activates
 * the instance at once.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Datatype_px_nimas_fileset_validator_script_mathml_version_SPI
	extends Datatype_px_nimas_fileset_validator_script_mathml_version
	implements ServiceWithProperties {

	private static final Logger spi_log = LoggerFactory.getLogger(Datatype_px_nimas_fileset_validator_script_mathml_version_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;

	public Datatype_px_nimas_fileset_validator_script_mathml_version_SPI() {
		spi_log.trace("Creating Datatype_px_nimas_fileset_validator_script_mathml_version");
		// Kept for spi_getProperties and filled separately from the map passed to activate, so the
		// two never share an instance.
		spi_props = new HashMap();
		spi_props.put("component.name", "px:nimas-fileset-validator.script-mathml-version");
		spi_props.put("data-type.id", "px:nimas-fileset-validator.script-mathml-version");
		spi_props.put("data-type.url", "/data-types/nimas-fileset-validator.script-mathml-version.xml");
		spi_log.trace("Activating Datatype_px_nimas_fileset_validator_script_mathml_version");
		Map props = new HashMap();
		props.put("component.name", "px:nimas-fileset-validator.script-mathml-version");
		props.put("data-type.id", "px:nimas-fileset-validator.script-mathml-version");
		props.put("data-type.url", "/data-types/nimas-fileset-validator.script-mathml-version.xml");
		// Activation happens inside the constructor, so every instance is ready as soon as it is
		// created.
		activate(props);
	}

	public void spi_deactivate() {
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}
}
