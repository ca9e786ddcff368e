/*
 * Registers the dtbook-to-html XProc script as an OSGi declarative-services component that
 * provides XProcScriptService, publishing its id, description, pipeline URL and version as
 * component properties.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@org.osgi.service.component.annotations.Component(
	name = "dtbook-to-html",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=dtbook-to-html",
		"script.description:String=Transforms DTBook XML into HTML.",
		"script.url:String=/xml/__processed__dtbook-to-html.xpl",
		"script.version:String=4.0.7"
	}
)
public class XProcScript_dtbook_to_html extends XProcScriptService {
	@Activate
		public void activate(Map<?, ?> properties) {
		// Passes the component properties and this class, not any subclass, to the base
		// activation.
		super.activate(properties,XProcScript_dtbook_to_html.class);
	}
}
