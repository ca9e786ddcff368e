/*
 * Publishes the daisy202-to-daisy3 XProcScript as an OSGi service. Its id, description, script URL
 * and version are declared as service properties. On activation, it hands the received properties
 * and its own class to the base activate.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "daisy202-to-daisy3",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=daisy202-to-daisy3",
		"script.description:String=Upgrades a DAISY 2.02 DTB to a DAISY 3 DTB.",
		"script.url:String=/xml/daisy202-to-daisy3.script.xpl",
		"script.version:String=1.0.11",
	}
)
public class XProcScript_daisy202_to_daisy3 extends XProcScriptService { 
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties,XProcScript_daisy202_to_daisy3.class);
	}

}
