package org.fensavia.common.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;

/**
 * Resources of one jar: a module reads its own files from the jar (or class folder) that holds its
 * classes, never through a class path wide lookup, since the same paths repeat across jars.
 */
public final class URLs {

	private URLs() {
	}

	/** The root of the jar or class folder that holds {@code context}. */
	public static URL getJarRoot(Class<?> context) {
		CodeSource source = context.getProtectionDomain().getCodeSource();
		if (source == null || source.getLocation() == null)
			throw new IllegalArgumentException("No code source for " + context.getName());
		URL location = source.getLocation();
		try {
			String s = location.toString();
			if (s.endsWith("/"))
				return location;
			if ("file".equals(location.getProtocol()) && new File(location.toURI()).isDirectory())
				return new URL(s + "/");
			return new URL("jar:" + s + "!/");
		} catch (MalformedURLException | URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The resource at {@code path} (from the root, with or without a leading slash) in the jar
	 * that holds {@code context}. The resource need not exist; see {@link #exists(URL)}.
	 */
	public static URL getResourceFromJAR(String path, Class<?> context) {
		try {
			return new URL(getJarRoot(context), path.startsWith("/") ? path.substring(1) : path);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static boolean exists(URL url) {
		try {
			if ("file".equals(url.getProtocol()))
				return new File(url.toURI()).exists();
			try (InputStream in = url.openStream()) {
				return true;
			}
		} catch (IOException | URISyntaxException | IllegalArgumentException e) {
			return false;
		}
	}
}
