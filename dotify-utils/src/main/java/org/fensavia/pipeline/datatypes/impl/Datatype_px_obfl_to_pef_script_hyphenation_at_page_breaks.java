/*
 * Registers the px:obfl-to-pef.script-hyphenation-at-page-breaks data type as a DatatypeService,
 * declaring its id and the XML resource path through component properties.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "px:obfl-to-pef.script-hyphenation-at-page-breaks",
	service = { DatatypeService.class },
	property = {
		"data-type.id:String=px:obfl-to-pef.script-hyphenation-at-page-breaks",
		"data-type.url:String=/data-types/obfl-to-pef.script-hyphenation-at-page-breaks.xml"
	}
)
public class Datatype_px_obfl_to_pef_script_hyphenation_at_page_breaks
		extends UrlBasedDatatypeService {
	// Called by the component runtime with the declared properties, and directly by the SPI
	// subclass; forwards the properties together with this class to the base activate.
	@Activate
	public void activate(Map<?, ?> properties) {
		super.activate(properties, Datatype_px_obfl_to_pef_script_hyphenation_at_page_breaks.class);
	}

}
