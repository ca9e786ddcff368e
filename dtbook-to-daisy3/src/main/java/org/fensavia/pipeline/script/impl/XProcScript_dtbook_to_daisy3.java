/*
 * Registers the dtbook-to-daisy3 XProc pipeline as an XProcScriptService, with its id,
 * description, pipeline URL and version as component properties. On activation it passes those
 * properties and its own class to the shared superclass logic.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "dtbook-to-daisy3" ,
	service = { XProcScriptService.class } ,
	property = {
		"script.id:String=dtbook-to-daisy3",
		"script.description:String=Transforms DTBook into DAISY 3 format",
		"script.url:String=/xml/__processed__dtbook-to-daisy3.xpl",
		"script.version:String=4.1.0"
	}
)
public class XProcScript_dtbook_to_daisy3 extends XProcScriptService {
	
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties,XProcScript_dtbook_to_daisy3.class);
	}
}
