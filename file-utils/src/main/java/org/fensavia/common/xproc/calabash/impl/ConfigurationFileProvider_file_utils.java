/*
 * Registers an OSGi component that offers a ConfigurationFileProvider with its path property set
 * to /config-calabash.xml. On activation it hands the component properties and its own class to
 * the inherited activate logic.
 */
package org.fensavia.common.xproc.calabash.impl;

import java.util.Map;

import org.fensavia.common.xproc.calabash.BundledConfigurationFileProvider;
import org.fensavia.common.xproc.calabash.ConfigurationFileProvider;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
           name = "calabash-config-file-utils",
           service = { ConfigurationFileProvider.class },
           property = { "path:String=/config-calabash.xml" }
)
public class ConfigurationFileProvider_file_utils extends BundledConfigurationFileProvider {

	@Activate
	public void activate(Map<?, ?> properties) {
		super.activate(properties, ConfigurationFileProvider_file_utils.class);
	}
}
