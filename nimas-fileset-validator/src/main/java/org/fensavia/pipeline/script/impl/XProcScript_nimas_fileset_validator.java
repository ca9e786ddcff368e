/*
 * Publishes the NIMAS fileset validator as an XProc script service, with its id, description,
 * version and pipeline location given as component properties.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "nimas-fileset-validator",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=nimas-fileset-validator",
		"script.description:String=Validate a NIMAS Fileset. Supports inclusion of MathML.",
		"script.url:String=/xml/__processed__nimas-fileset-validator.xpl",
		"script.version:String=2.1.6"
	}
)
public class XProcScript_nimas_fileset_validator extends XProcScriptService {

	// Passes the properties and this class to the script base service, and the SPI subclass calls
	// it with an equivalent map.
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_nimas_fileset_validator.class);
	}

}
