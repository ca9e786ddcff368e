/*
 * Registers a datatype service whose id and XML url are fixed as component properties. When
 * activated, it passes the received properties and its own class to the URL-based base class.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "px:dtbook-to-odt.script-asciimath",
	service = {
		DatatypeService.class
	},
	property = {
		
	"data-type.id:String=px:dtbook-to-odt.script-asciimath",
	"data-type.url:String=/data-types/dtbook-to-odt.script-asciimath.xml"
	
	}
)
public class Datatype_px_dtbook_to_odt_script_asciimath extends UrlBasedDatatypeService {
	@Activate
	public void activate(Map<?,?> properties) {
		// The base activate receives both the property map and this class object.
		super.activate(properties, Datatype_px_dtbook_to_odt_script_asciimath.class);
	}
	
	
}
