/*
 * Registers the DTBook-to-eBraille conversion script as an OSGi Declarative Services component,
 * publishing its id, description, pipeline resource URL and version as service properties that
 * activation hands to the XProcScriptService base class.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * Each property string uses the Declarative Services name:Type=value form, so every entry is
 * published as a String-typed property.
 */
@Component(
	name = "dtbook-to-ebraille",
	service = {
		XProcScriptService.class
	},
	property = {
		"script.id:String=dtbook-to-ebraille",
		"script.description:String=Converts a DTBook to an eBraille publication",
		"script.url:String=/xml/__processed__dtbook-to-ebraille.script.xpl",
		"script.version:String=1.2.0"
	}
)
public class XProcScript_dtbook_to_ebraille extends XProcScriptService {

	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_dtbook_to_ebraille.class);
	}
}
