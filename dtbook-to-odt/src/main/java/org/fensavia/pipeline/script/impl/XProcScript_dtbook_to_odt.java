/*
 * Publishes the dtbook-to-odt XProc script as an OSGi XProcScriptService component, and hands the
 * declared properties to the inherited activate together with this class.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "dtbook-to-odt",
	service = {
		XProcScriptService.class
	},
	property = {
		
	"script.id:String=dtbook-to-odt",
	"script.description:String=Transforms a DTBook \u0028DAISY 3 XML\u0029 document into an ODT \u0028OpenDocument Text\u0029.",
	"script.url:String=/xml/__processed__dtbook-to-odt.xpl",
	"script.version:String=2.1.16"
	
	}
)
public class XProcScript_dtbook_to_odt extends XProcScriptService {
	// The OSGi runtime calls this once the component is activated, passing the component's
	// properties map.
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_dtbook_to_odt.class);
	}
	
	
}
