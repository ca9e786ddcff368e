/*
 * Wraps Expand83 as a service-loader service: the constructor builds the parent, then records a
 * fixed component.name property that spi_getProperties returns, and spi_deactivate does nothing.
 */
package org.fensavia.pipeline.file.saxon.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Expand83_SPI extends Expand83 implements ServiceWithProperties {
        private static final Logger spi_log = LoggerFactory.getLogger(Expand83_SPI.class);
        private final Map spi_props;
        private boolean spi_deactivated = false;
        public Expand83_SPI() {
                super();
                spi_log.trace("Creating Expand83");
                spi_props = new HashMap();
                spi_props.put("component.name", "pf:file-expand83");
        }
        public void spi_deactivate() {
        }
        /**
         * Returns the live map rather than a copy, so a caller that changes it changes this
         * instance's properties.
         */
        public Map spi_getProperties() {
                return spi_props;
        }
}
