/*
 * Registers an OSGi component offering DatatypeService for the datatype whose id and XML
 * definition path are set in the component properties. On activation, those properties are handed
 * to UrlBasedDatatypeService.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
  name = "px:dtbook-to-ebraille.script-validation",
  service = { DatatypeService.class },
  property = {
    "data-type.id:String=px:dtbook-to-ebraille.script-validation",
    "data-type.url:String=/data-types/dtbook-to-ebraille.script-validation.xml"
  }
)
public class Datatype_px_dtbook_to_ebraille_script_validation extends UrlBasedDatatypeService {
	@Activate
	public void activate(Map<?,?> properties) {
		// The class literal is fixed, so a subclass that reaches this method still passes this
		// class, not its own.
		super.activate(properties, Datatype_px_dtbook_to_ebraille_script_validation.class);
	}
}
