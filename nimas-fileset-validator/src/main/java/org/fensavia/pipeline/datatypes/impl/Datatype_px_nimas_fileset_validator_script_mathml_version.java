/*
 * Exposes a data type as an OSGi declarative service, identified and located by the id and URL in
 * its component properties.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "px:nimas-fileset-validator.script-mathml-version",
	service = { DatatypeService.class },
	property = {
		"data-type.id:String=px:nimas-fileset-validator.script-mathml-version",
		"data-type.url:String=/data-types/nimas-fileset-validator.script-mathml-version.xml"
	}
)
public class Datatype_px_nimas_fileset_validator_script_mathml_version extends UrlBasedDatatypeService {

	// Called by the component runtime with the annotation's properties, or by the SPI subclass's
	// constructor with a hand-built copy of them.
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, Datatype_px_nimas_fileset_validator_script_mathml_version.class);
	}

}
