package org.fensavia.common.xproc.calabash;

import java.io.InputStream;

/** A configuration file of XML Calabash that a module adds to the engine's configuration. */
public interface ConfigurationFileProvider {

	InputStream get();
}
