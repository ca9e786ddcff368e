/*
 * Declares the OSGi component that publishes the epub3-to-daisy202 XProc script service, with its
 * id, description, pipeline resource path and version as properties. Activation forwards those
 * properties and this class to the XProcScriptService superclass.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "epub3-to-daisy202",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=epub3-to-daisy202",
		"script.description:String=Transforms an EPUB 3 publication into DAISY 2.02.",
		"script.url:String=/xml/xproc/__processed__epub3-to-daisy202.xpl",
		"script.version:String=2.2.11"
	}
)
public class XProcScript_epub3_to_daisy202 extends XProcScriptService {

	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_epub3_to_daisy202.class);
	}
}
