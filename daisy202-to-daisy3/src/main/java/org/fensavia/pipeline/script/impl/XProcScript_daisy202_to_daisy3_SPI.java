/*
 * Lets the script service be used without an OSGi container. The constructor rebuilds the
 * annotation's properties, including the component name, and calls activate itself. It also keeps
 * a map of the same entries that it exposes through ServiceWithProperties.
 */
package org.fensavia.pipeline.script.impl;

public class XProcScript_daisy202_to_daisy3_SPI extends XProcScript_daisy202_to_daisy3 implements org.fensavia.common.spi.ServiceWithProperties {
	private final static org.slf4j.Logger spi_log = org.slf4j.LoggerFactory.getLogger(XProcScript_daisy202_to_daisy3_SPI.class);

	/**
	 * Filled once in the constructor and returned as is by spi_getProperties.
	 */
	private final java.util.Map spi_props;
	private boolean spi_deactivated = false;
	/**
	 * Deactivation does nothing here.
	 */
	public void spi_deactivate() { } 

	public XProcScript_daisy202_to_daisy3_SPI() {
		spi_log.trace("Creating XProcScript_daisy202_to_daisy3");
		spi_props = new java.util.HashMap(); 

		spi_props.put("component.name", "daisy202-to-daisy3");
		spi_props.put("script.id", "daisy202-to-daisy3");
		spi_props.put("script.description", "Upgrades a DAISY 2.02 DTB to a DAISY 3 DTB.");
		spi_props.put("script.url", "/xml/daisy202-to-daisy3.script.xpl");
		spi_props.put("script.version", "1.0.11");

		spi_log.trace("Activating XProcScript_daisy202_to_daisy3");
		// This is a separate map with the same five entries; it is passed to activate, while
		// spi_props stays the map that callers see.
		java.util.HashMap props = new java.util.HashMap();

		props.put("component.name", "daisy202-to-daisy3");
		props.put("script.id", "daisy202-to-daisy3");
		props.put("script.description", "Upgrades a DAISY 2.02 DTB to a DAISY 3 DTB.");
		props.put("script.url", "/xml/daisy202-to-daisy3.script.xpl");
		props.put("script.version", "1.0.11");


		// Runs last, after spi_props is filled, so the instance is already active when the
		// constructor returns.
		activate(props);

	}
		/**
		 * Returns the stored map itself rather than a copy, so changes made by a caller show up in
		 * later calls.
		 */
		public java.util.Map spi_getProperties() { return spi_props; }
}
