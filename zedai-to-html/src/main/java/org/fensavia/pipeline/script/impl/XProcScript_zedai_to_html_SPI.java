/*
 * Provides the same script without a component container. The constructor builds two maps holding
 * the values the @Component annotation declares. It keeps one for spi_getProperties and passes the
 * other to activate, standing in for the container's activation call.
 */
package org.fensavia.pipeline.script.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XProcScript_zedai_to_html_SPI extends XProcScript_zedai_to_html implements ServiceWithProperties {
    /** The spi log. */
    private static final Logger spi_log = LoggerFactory.getLogger(XProcScript_zedai_to_html_SPI.class);
    /** The properties. */
    private final Map spi_props;

		private boolean spi_deactivated = false;

				public XProcScript_zedai_to_html_SPI() {

        spi_log.trace("Creating XProcScript_zedai_to_html");
        spi_props = new HashMap();
        // This entry mirrors the annotation's name element, which the annotation's own property
        // list does not contain.
        spi_props.put("component.name","zedai-to-html");
        spi_props.put("script.id","zedai-to-html");
        spi_props.put("script.description","Transforms ZedAI XML (ANSI/NISO Z39.98-2012 Authoring and Interchange) into HTML.");
        spi_props.put("script.url","/xml/xproc/zedai-to-html.xpl");
        spi_props.put("script.version","2.6.2");
        
        spi_log.trace("Activating XProcScript_zedai_to_html");
        // A second map with the same five entries is built rather than reusing spi_props. The map
        // given to activate and the one returned by spi_getProperties are therefore distinct
        // objects.
        Map props = new HashMap();
        props.put("component.name","zedai-to-html");
        props.put("script.id","zedai-to-html");
        props.put("script.description","Transforms ZedAI XML (ANSI/NISO Z39.98-2012 Authoring and Interchange) into HTML.");
        props.put("script.url","/xml/xproc/zedai-to-html.xpl");
        props.put("script.version","2.6.2");
        // This is the last step of the constructor, taken once every entry is present, as the
        // container would call the @Activate method.
        activate(props);
    
    }

		

    /** Deactivation hook; does nothing. */
    public void spi_deactivate() {
    }

    /** The properties. */
    public Map spi_getProperties(){ return spi_props; }


}
