/*
 * Registers a datatype service as a declarative-services component, with its id and the classpath
 * location of its XML definition given as component properties. Activation passes those properties
 * and this class on to the URL-based parent.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "px:dtbook-to-html.script-validation",
	service = { DatatypeService.class },
	property = {
		"data-type.id:String=px:dtbook-to-html.script-validation",
		"data-type.url:String=/data-types/dtbook-to-html.script-validation.xml"
	}
)
public class Datatype_px_dtbook_to_html_script_validation extends UrlBasedDatatypeService {
	
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, Datatype_px_dtbook_to_html_script_validation.class);
	}
}
