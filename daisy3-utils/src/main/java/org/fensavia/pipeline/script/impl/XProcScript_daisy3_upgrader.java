/*
 * Registers the daisy3-upgrader script as an XProcScriptService component whose properties give
 * its id, description, processed script URL and version. Activation passes those properties,
 * together with this class, to the superclass.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
		name="daisy3-upgrader",
		service = { XProcScriptService.class },
		property= {
				"script.id:String=daisy3-upgrader",
				"script.description:String=Upgrades a DAISY 3 publication from version 1.1.0 (Z39.86-2002) to version 2005 (Z39.86-2005).",
				"script.url:String=/xml/__processed__daisy3-upgrader.script.xpl",
				"script.version:String=4.2.1" }
		)

public class XProcScript_daisy3_upgrader extends XProcScriptService {
	@Activate
	public void activate(Map<?, ?> properties) {
		super.activate(properties, XProcScript_daisy3_upgrader.class);
	}
}
