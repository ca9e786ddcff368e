/*
 * Makes pf:image-dimensions available without OSGi: the no-argument constructor records a
 * component name that spi_getProperties returns as is.
 */
package org.fensavia.pipeline.image.saxon.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;

public class ImageDimensions_SPI extends ImageDimensions implements ServiceWithProperties {
	private final Map spi_props = new HashMap();
	public ImageDimensions_SPI() {
		spi_props.put("component.name", "pf:image-dimensions");
	}
	public void spi_deactivate() {
	}
	public Map spi_getProperties() {
		return spi_props;
	}
}
