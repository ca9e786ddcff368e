/*
 * Registers, as an OSGi declarative-services component, a datatype service with id
 * px:daisy3-to-epub3.script-validation whose definition is the XML resource named in
 * data-type.url; activation passes the component properties and this class to the inherited
 * UrlBasedDatatypeService activation.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "px:daisy3-to-epub3.script-validation",
	service = DatatypeService.class,
	property = {
		"data-type.id:String=px:daisy3-to-epub3.script-validation",
		"data-type.url:String=/data-types/daisy3-to-epub3.script-validation.xml"
	}
)
public class Datatype_px_daisy3_to_epub3_script_validation extends UrlBasedDatatypeService {
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, Datatype_px_daisy3_to_epub3_script_validation.class);
	}
	
}
