/*
 * Builds the script service by filling two maps with the same five entries the component
 * annotation declares, then calling activate from the constructor. The object is therefore already
 * activated once construction returns. spi_props is kept for spi_getProperties, and config is
 * handed to activate.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_zedai_to_epub3_SPI extends XProcScript_zedai_to_epub3 implements ServiceWithProperties {

  private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_zedai_to_epub3_SPI.class);
  
  private final Map spi_props;
  private boolean spi_deactivated = false;
  
  public XProcScript_zedai_to_epub3_SPI() {
    
    spi_log.trace("Creating XProcScript_zedai_to_epub3");
      
    this.spi_props = new java.util.HashMap();
    // Here component.name holds the component's declared name, not a class name as in the module
    // counterpart.
    this.spi_props.put("component.name", "zedai-to-epub3");
    this.spi_props.put("script.id", "zedai-to-epub3");
    this.spi_props.put("script.description", "Transforms a ZedAI (DAISY 4 XML) document into an EPUB 3 publication.");
    this.spi_props.put("script.url", "/xml/xproc/__processed__zedai-to-epub3.xpl");
    this.spi_props.put("script.version", "2.7.0");

    spi_log.trace("Activating XProcScript_zedai_to_epub3");
    // Config is a separate map from spi_props. Anything activate adds to or changes in it does not
    // reach the map that spi_getProperties returns.
    java.util.Map config = new java.util.HashMap();

    config.put("component.name", "zedai-to-epub3");
    config.put("script.id", "zedai-to-epub3");
    config.put("script.description", "Transforms a ZedAI (DAISY 4 XML) document into an EPUB 3 publication.");
    config.put("script.url", "/xml/xproc/__processed__zedai-to-epub3.xpl");
    config.put("script.version", "2.7.0");
    activate(config);
  }

  public void spi_deactivate() {
  }

  public Map spi_getProperties() {
    // Returns the field itself, not a copy.
    return spi_props;
  }
}
