/*
 * Registers a datatype as an OSGi Declarative Services component whose id and resource URL are set
 * as component properties. Activation forwards the received properties, together with this class,
 * to the inherited two-argument activate.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "px:epub3-to-epub3.script-ensure-pagenum-text",
	service = { DatatypeService.class },
	property = {
		"data-type.id:String=px:epub3-to-epub3.script-ensure-pagenum-text",
		"data-type.url:String=/data-types/epub3-to-epub3.script-ensure-pagenum-text.xml"
	}

)
public class Datatype_px_epub3_to_epub3_script_ensure_pagenum_text extends UrlBasedDatatypeService {

	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, Datatype_px_epub3_to_epub3_script_ensure_pagenum_text.class);
	}
}
