/*
 * Registers the get-tts-annotations provider as a service, describing it through a property map
 * with its component name and qualified XProc step type, which spi_getProperties returns.
 */
package org.fensavia.pipeline.tts.config.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAnnotationsProvider_SPI extends GetAnnotationsProvider implements ServiceWithProperties  {

private static final Logger spi_log = LoggerFactory.getLogger(GetAnnotationsProvider_SPI.class);

private final Map spi_props;

public GetAnnotationsProvider_SPI() {
    spi_log.trace("Creating GetAnnotationsProvider");
    spi_props = new HashMap();
    spi_props.put("component.name","get-tts-annotations");
    // The type uses the {namespace}local-name form to name the step.
    spi_props.put("type","{http://www.fensavia.org/ns/pipeline/xproc}get-tts-annotations");
}

    @Override
    public Map spi_getProperties() {
	return spi_props;
    }
    
}
