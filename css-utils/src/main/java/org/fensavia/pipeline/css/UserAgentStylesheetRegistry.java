package org.fensavia.pipeline.css;

import java.util.ArrayList;
import java.util.List;

import org.fensavia.common.spi.ServiceLoader;

/** The {@link UserAgentStylesheet}s of the service files. */
public final class UserAgentStylesheetRegistry {

	private UserAgentStylesheetRegistry() {
	}

	/** The stylesheets for this content type on this medium. */
	public static List<UserAgentStylesheet> get(String contentType, Medium medium) {
		List<UserAgentStylesheet> list = new ArrayList<>();
		for (UserAgentStylesheet s : ServiceLoader.load(UserAgentStylesheet.class))
			if (s.matchesContentType(contentType) && s.matchesMedium(medium))
				list.add(s);
		return list;
	}
}
