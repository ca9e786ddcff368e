/*
 * Describes one user-agent stylesheet: an SCSS resource packaged in the JAR that applies only to
 * application/xhtml+xml documents rendered for the embossed medium. The constructor fixes all four
 * values once. The class is published as a UserAgentStylesheet service, and its two match methods
 * let a caller select it by content type and by medium.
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
name = "UserAgentStylesheet_application_xhtml_xml_embossed",
service = { UserAgentStylesheet.class }
)
public class UserAgentStylesheet_application_xhtml_xml_embossed implements UserAgentStylesheet {

	private final URL resource;
	private final String type;
	private final Collection<String> contentTypes;
	private final String mediaQuery;

	public UserAgentStylesheet_application_xhtml_xml_embossed() {
		resource = URLs.getResourceFromJAR("/css/default.scss", UserAgentStylesheet_application_xhtml_xml_embossed.class);
		type = "text/x-scss";
		contentTypes = Collections.unmodifiableList(Arrays.asList("application/xhtml+xml"));
		mediaQuery = "embossed";
	}

	public URL getURL() {
		return resource;
	}

	public String getType() {
		return type;
	}

	// This is an exact string match through List.contains, so a value carrying parameters, such as
	// a charset suffix, returns false, and so does null.
	public boolean matchesContentType(String contentType) {
		return contentTypes.contains(contentType);
	}

	public boolean matchesMedium(Medium medium) {
		return medium.matches(mediaQuery);
	}
}
