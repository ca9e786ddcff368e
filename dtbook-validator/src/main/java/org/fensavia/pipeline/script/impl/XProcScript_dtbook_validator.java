/*
 * Registers the dtbook-validator XProc script as an OSGi component, with its id, description,
 * processed script URL and version as properties. On activation it forwards those properties and
 * this class to the XProcScriptService base class.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "dtbook-validator",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=dtbook-validator",
		"script.description:String=Validates DTBook documents. Supports inclusion of MathML.",
		"script.url:String=/xml/__processed__dtbook-validator.xpl",
		"script.version:String=3.0.12",
	}
)
public class XProcScript_dtbook_validator extends XProcScriptService {

	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_dtbook_validator.class);
	}

}
