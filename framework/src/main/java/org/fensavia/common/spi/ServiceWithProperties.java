package org.fensavia.common.spi;

import java.util.Map;

/**
 * A service created by {@link ServiceLoader} that carries the properties of its component
 * (component name, step type, script id, ...).
 */
public interface ServiceWithProperties {

	Map spi_getProperties();

	default void spi_deactivate() {
	}
}
