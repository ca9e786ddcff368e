/*
 * Wraps the speech stylesheet component so it can be found through the project's ServiceLoader as
 * well as through OSGi. The constructor builds one delegate and a property map that holds only the
 * component name the annotation declares. Every UserAgentStylesheet method, and also toString,
 * hashCode and equals, forwards to that delegate.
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

public class UserAgentStylesheet_application_xhtml_xml_speech_SPI implements ServiceWithProperties, UserAgentStylesheet
{
	private static final Logger spi_log = LoggerFactory.getLogger(UserAgentStylesheet_application_xhtml_xml_speech_SPI.class);

	private final Map spi_props;
	private boolean spi_deactivated = false;
	private final UserAgentStylesheet_application_xhtml_xml_speech delegate;

	public UserAgentStylesheet_application_xhtml_xml_speech_SPI()
	{
		// Each wrapper owns its own delegate, so the stylesheet URL is resolved once, here, at
		// construction.
		delegate = new UserAgentStylesheet_application_xhtml_xml_speech();
		spi_log.trace("Creating UserAgentStylesheet_application_xhtml_xml_speech");
		spi_props = new HashMap();
		spi_props.put("component.name","UserAgentStylesheet_application_xhtml_xml_speech");
	}


	public void spi_deactivate()
	{
	}


	/**
	 * Returns the live map rather than a copy, so a caller that modifies it changes what later
	 * calls see.
	 */
	public Map spi_getProperties()
	{
		return spi_props;
	}
	// Delegate methods.
	public URL getURL() {
		return delegate.getURL();
	}

	public String getType() {
		return delegate.getType();
	}

	public boolean matchesContentType(java.lang.String contentType) {
		return delegate.matchesContentType(contentType);
	}

	public boolean matchesMedium(org.fensavia.pipeline.css.Medium medium) {
		return delegate.matchesMedium(medium);
	}

	public java.lang.String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(java.lang.Object o) {
		return delegate.equals(o);
	}
}
