/*
 * Registers a datatype as an OSGi Declarative Services component whose id and resource URL are
 * given as component properties. On activation it passes the received properties, together with
 * its own class, to the inherited two-argument activate.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "px:epub3-to-epub3.script-audio",
	service = { DatatypeService.class },
	property = {
		"data-type.id:String=px:epub3-to-epub3.script-audio",
		"data-type.url:String=/data-types/epub3-to-epub3.script-audio.xml"
	}

)
public class Datatype_px_epub3_to_epub3_script_audio extends UrlBasedDatatypeService {

	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, Datatype_px_epub3_to_epub3_script_audio.class);
	}
}
