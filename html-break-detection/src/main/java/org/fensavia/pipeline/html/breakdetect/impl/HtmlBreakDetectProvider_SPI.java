/*
 * Makes the break-detect step provider loadable through the service loader, with properties naming
 * the component and the XProc step type it serves. Deactivation does nothing.
 */
package org.fensavia.pipeline.html.breakdetect.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;

public class HtmlBreakDetectProvider_SPI extends HtmlBreakDetectProvider implements ServiceWithProperties {

	private final Map spi_props = new HashMap();

	public HtmlBreakDetectProvider_SPI() {
		spi_props.put("component.name", "px:html-break-detect");
		spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc}html-break-detect");
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}
}
