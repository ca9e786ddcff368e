/*
 * Declares the daisy3-to-daisy202 script as an XProcScriptService component, giving its id,
 * description, XPL path and version as component properties.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "daisy3-to-daisy202",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=daisy3-to-daisy202",
		"script.description:String=Transforms an audio-only DAISY 3 DTB into an audio-only DAISY 2.02 DTB.",
		"script.url:String=/xml/__processed__daisy3-to-daisy202.xpl",
		"script.version:String=2.1.8"
	}
)
public class XProcScript_daisy3_to_daisy202 extends XProcScriptService {
	// On activation, the component properties are forwarded to the superclass along with this
	// class.
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_daisy3_to_daisy202.class);
	}
}
