/*
 * Publishes the daisy202-validator XProc script as an XProcScriptService, with its id,
 * description, script path and version given as component properties.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "daisy202-validator",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=daisy202-validator",
		"script.description:String=Validates a DAISY 2.02 fileset.",
		"script.url:String=/xml/xproc/daisy202-validator.xpl",
		"script.version:String=2.1.2"
	}
)
public class XProcScript_daisy202_validator extends XProcScriptService {

	// Hands the container's properties to the base activate together with this class.
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_daisy202_validator.class);
	}
}
