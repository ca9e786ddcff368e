/*
 * OSGi component offering the dtbook-to-zedai XProc script, with its id, description, pipeline
 * path and version as component properties handed to XProcScriptService on activation.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
    name = "dtbook-to-zedai",
    service = { XProcScriptService.class },
    property = {
        "script.id:String=dtbook-to-zedai",
        "script.description:String=Transforms DTBook XML into ZedAI XML.",
        "script.url:String=/xml/__processed__dtbook-to-zedai.xpl",
        "script.version:String=4.2.0"
    }
)
public class XProcScript_dtbook_to_zedai extends XProcScriptService {
	
	@Activate
	public void activate(Map<?, ?> properties) {
		// Passes the class literal, so the SPI subclass still supplies this class, not itself.
		super.activate(properties, XProcScript_dtbook_to_zedai.class);
	}
}
