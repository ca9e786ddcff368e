/*
 * Registers, as an OSGi declarative-services component, the daisy3-to-epub3 XProc script, with its
 * id, description, version and pipeline resource path as properties; activation passes them and
 * this class to the inherited XProcScriptService activation.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "daisy3-to-epub3",
	service = XProcScriptService.class,
	property = {
		"script.id:String=daisy3-to-epub3",
		"script.description:String=Transforms a DAISY 3 publication into an EPUB 3 publication.",
		"script.url:String=/xml/xproc/__processed__daisy3-to-epub3.xpl",
		"script.version:String=3.1.5"
	}
)
public class XProcScript_daisy3_to_epub3 extends XProcScriptService {
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_daisy3_to_epub3.class);
	}
	
}
