package org.fensavia.pipeline.css;

import java.net.URL;

/** A default stylesheet for a kind of document on a kind of medium. */
public interface UserAgentStylesheet {
	URL getURL();
	/** text/css or text/x-scss (of which only the CSS subset is read). */
	String getType();
	boolean matchesContentType(String contentType);
	boolean matchesMedium(Medium medium);
}
