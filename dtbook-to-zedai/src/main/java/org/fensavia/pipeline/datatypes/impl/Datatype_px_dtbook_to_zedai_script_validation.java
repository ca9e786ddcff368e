/*
 * OSGi component offering a DatatypeService whose id and XML definition path are component
 * properties, handed to the URL-based superclass on activation.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
    name = "px:dtbook-to-zedai.script-validation",
    service = { DatatypeService.class },
    property = {
        "data-type.id:String=px:dtbook-to-zedai.script-validation",
        "data-type.url:String=/data-types/dtbook-to-zedai.script-validation.xml"
    }
)
public class Datatype_px_dtbook_to_zedai_script_validation extends UrlBasedDatatypeService {
	
	@Activate
	public void activate(Map<?, ?> properties) {
		// Passing the class literal rather than getClass() hands over this class even when a
		// subclass calls activate.
		super.activate(properties, Datatype_px_dtbook_to_zedai_script_validation.class);
	}
}
