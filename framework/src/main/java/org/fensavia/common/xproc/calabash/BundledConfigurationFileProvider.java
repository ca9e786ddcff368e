package org.fensavia.common.xproc.calabash;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;

import org.fensavia.common.file.URLs;

/** A configuration file at the {@code path} property in the jar of the class that activates it. */
public class BundledConfigurationFileProvider implements ConfigurationFileProvider {

	private URL url;

	public void activate(Map<?,?> properties, Class<?> context) {
		url = URLs.getResourceFromJAR((String)properties.get("path"), context);
	}

	@Override
	public InputStream get() {
		try {
			return url.openStream();
		} catch (IOException e) {
			throw new UncheckedIOException("Can not read configuration file " + url, e);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(url);
	}
}
