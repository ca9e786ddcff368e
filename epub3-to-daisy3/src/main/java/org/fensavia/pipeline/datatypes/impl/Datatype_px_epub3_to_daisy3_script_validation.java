/*
 * Registers a datatype service with id px:epub3-to-daisy3.script-validation under OSGi declarative
 * services, pointing at an XML resource path; activation hands the annotation's properties and
 * this class to the URL-based base.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
		name="px:epub3-to-daisy3.script-validation",
		service = {
			DatatypeService.class
		},
		property = {
			"data-type.id:String=px:epub3-to-daisy3.script-validation",
			"data-type.url:String=/data-types/epub3-to-daisy3.script-validation.xml" }
	)
public class Datatype_px_epub3_to_daisy3_script_validation extends UrlBasedDatatypeService {
	@Activate
	public void activate(Map<?,?> properties) {
		// Passing the concrete class along with the properties lets the base class work from this
		// component's own type.
		super.activate(properties, Datatype_px_epub3_to_daisy3_script_validation.class);
	}
}
