/*
 * Registers the get-tts-lexicons provider as a service, describing it through a property map with
 * its component name and qualified XProc step type, which spi_getProperties returns.
 */
package org.fensavia.pipeline.tts.config.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLexiconsProvider_SPI extends GetLexiconsProvider implements ServiceWithProperties  {

private static final Logger spi_log = LoggerFactory.getLogger(GetLexiconsProvider_SPI.class);

private final Map spi_props;

public GetLexiconsProvider_SPI() {
    spi_log.trace("Creating GetLexiconsProvider");
    spi_props = new HashMap();
    spi_props.put("component.name","get-tts-lexicons");
    // The type uses the {namespace}local-name form to name the step.
    spi_props.put("type","{http://www.fensavia.org/ns/pipeline/xproc}get-tts-lexicons");
}

    @Override
    public Map spi_getProperties() {
	return spi_props;
    }
    
}
