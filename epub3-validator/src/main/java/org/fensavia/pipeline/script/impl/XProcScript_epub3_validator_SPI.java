/*
 * Lets the validator script be created without the OSGi runtime, through a no-argument
 * constructor. The constructor builds the same properties as the component annotation plus
 * component.name, then calls activate itself in place of the DS runtime. spi_getProperties exposes
 * the stored copy of those properties.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_epub3_validator_SPI
        extends
        XProcScript_epub3_validator
        implements
        ServiceWithProperties {

  private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_epub3_validator_SPI.class);
  private final Map spi_props;
  private boolean spi_deactivated = false;

  public XProcScript_epub3_validator_SPI() {
      spi_log.trace("Creating XProcScript_epub3_validator");
      spi_props = new HashMap();
      spi_props.put("component.name","epub3-validator");
      spi_props.put("script.id","epub3-validator");
      spi_props.put("script.description","Validates a EPUB.");
      spi_props.put("script.url","/xml/xproc/epub3-validator.xpl");
      spi_props.put("script.version","2.0.10");
      spi_log.trace("Activating XProcScript_epub3_validator");
      // A separate map is passed to activate, so spi_props is not the object activate receives.
      HashMap props = new HashMap();
      props.put("component.name","epub3-validator");
      props.put("script.id","epub3-validator");
      props.put("script.description","Validates a EPUB.");
      props.put("script.url","/xml/xproc/epub3-validator.xpl");
      props.put("script.version","2.0.10");
      // Activation runs inside the constructor, so the object is fully activated as soon as it is
      // created.
      activate(props);
    }

  /**
   * Has no body, so calling it changes no state.
   */
  public void spi_deactivate() {}

    public Map spi_getProperties() {
        return spi_props;
    }

}
