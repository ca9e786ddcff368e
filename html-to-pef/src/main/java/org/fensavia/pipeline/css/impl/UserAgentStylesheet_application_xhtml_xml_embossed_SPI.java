/*
 * Wraps the embossed XHTML stylesheet so that a service loader can find it without a component
 * framework. The constructor builds the wrapped instance and a property map holding the same
 * component name that the annotation declares. Every stylesheet method forwards to that instance,
 * and spi_getProperties returns the live map rather than a copy.
 */
package org.fensavia.pipeline.css.impl;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.css.Medium;
import org.fensavia.pipeline.css.UserAgentStylesheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAgentStylesheet_application_xhtml_xml_embossed_SPI implements ServiceWithProperties, UserAgentStylesheet {
    private static final Logger spi_log = LoggerFactory.getLogger(UserAgentStylesheet_application_xhtml_xml_embossed_SPI.class);
    private final Map spi_props;
    private boolean spi_deactivated = false;
    /**
     * Held by composition rather than inheritance; the wrapped class has no activation method, so
     * constructing it is all the setup it needs.
     */
    private final UserAgentStylesheet_application_xhtml_xml_embossed delegate;

    public UserAgentStylesheet_application_xhtml_xml_embossed_SPI() {
    	spi_log.trace("Creating UserAgentStylesheet_application_xhtml_xml_embossed");
        delegate = new UserAgentStylesheet_application_xhtml_xml_embossed();
        spi_props = new HashMap<>();
        spi_props.put("component.name", "UserAgentStylesheet_application_xhtml_xml_embossed");
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }



    public URL getURL() {
        return delegate.getURL();
    }

    public String getType() {
        return delegate.getType();
    }

    public boolean matchesContentType(String contentType) {
        return delegate.matchesContentType(contentType);
    }

    public boolean matchesMedium(Medium medium) {
        return delegate.matchesMedium(medium);
    }

    /**
     * The identity methods forward too, so this wrapper prints and hashes like the instance it
     * holds.
     */
    public String toString() {
        return delegate.toString();
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    public boolean equals(Object obj) {
        return delegate.equals(obj);
    }
}
