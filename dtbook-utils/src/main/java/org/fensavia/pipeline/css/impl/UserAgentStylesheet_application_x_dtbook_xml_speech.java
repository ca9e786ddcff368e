/*
 * Describes one default stylesheet for DTBook documents on the speech medium: an SCSS resource
 * loaded from this class's JAR, matched by content type and by the media query "speech". The
 * constructor sets all four fields once, and the getter and match methods only read them.
 */
package org.fensavia.pipeline.css.impl;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.fensavia.common.file.URLs;
import org.fensavia.pipeline.css.Medium;
import org.fensavia.pipeline.css.UserAgentStylesheet;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "UserAgentStylesheet_application_x_dtbook_xml_speech",
	service = { UserAgentStylesheet.class }
)
public class UserAgentStylesheet_application_x_dtbook_xml_speech implements UserAgentStylesheet {

	private final URL resource;
	private final String type;
	private final Collection<String> contentTypes;
	private final String mediaQuery;

	public UserAgentStylesheet_application_x_dtbook_xml_speech() {
		resource = URLs.getResourceFromJAR("/css/default-speech.scss", UserAgentStylesheet_application_x_dtbook_xml_speech.class);
		type = "text/x-scss";
		contentTypes = Collections.unmodifiableList(Arrays.asList(
			"application/x-dtbook+xml"));
		mediaQuery = "speech";
	}

	public URL getURL() {
		return resource;
	}

	public String getType() {
		return type;
	}

	// Plain string equality against the one listed type, so matching is case-sensitive and null
	// matches nothing.
	public boolean matchesContentType(String contentType) {
		return contentTypes.contains(contentType);
	}

	public boolean matchesMedium(Medium medium) {
		return medium.matches(mediaQuery);
	}
}
