/*
 * Creates and activates the script service outside OSGi, supplying the same properties that the
 * component annotation declares.
 */
package org.fensavia.pipeline.script.impl;

public class XProcScript_daisy202_validator_SPI extends org.fensavia.pipeline.script.impl.XProcScript_daisy202_validator implements org.fensavia.common.spi.ServiceWithProperties {

	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(org.fensavia.pipeline.script.impl.XProcScript_daisy202_validator_SPI.class);

	private final java.util.Map properties;

	private boolean deactivated = false;

	public XProcScript_daisy202_validator_SPI() {
		log.trace("Creating XProcScript_daisy202_validator");
		// Returned as is by spi_getProperties.
		properties = new java.util.HashMap();
		properties.put("component.name", "daisy202-validator");
		properties.put("script.id", "daisy202-validator");
		properties.put("script.description", "Validates a DAISY 2.02 fileset.");
		properties.put("script.url", "/xml/xproc/daisy202-validator.xpl");
		properties.put("script.version", "2.1.2");
		log.trace("Activating XProcScript_daisy202_validator");
		// A second map with identical entries goes to activate, so the map passed to activate and
		// the one exposed by spi_getProperties are separate objects.
		java.util.HashMap props = new java.util.HashMap();
		props.put("component.name", "daisy202-validator");
		props.put("script.id", "daisy202-validator");
		props.put("script.description", "Validates a DAISY 2.02 fileset.");
		props.put("script.url", "/xml/xproc/daisy202-validator.xpl");
		props.put("script.version", "2.1.2");
		// Activation happens in the constructor, so the service is ready as soon as it is
		// instantiated.
		activate(props);
	}

	public void spi_deactivate() {
	}

	public java.util.Map spi_getProperties() {
		return properties;
	}
}
