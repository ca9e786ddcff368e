/*
 * Declares the epub3-to-daisy3 conversion script as an OSGi component offering XProcScriptService,
 * with its id, description, version and XProc pipeline resource path as properties; activation
 * forwards them with this class to the base service.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "epub3-to-daisy3",
	service = { XProcScriptService.class },
	property = {
			"script.id:String=epub3-to-daisy3",
			"script.description:String=Transforms an EPUB 3 publication into DAISY 3.",
			"script.url:String=/xml/__processed__epub3-to-daisy3.script.xpl",
			"script.version:String=1.0.13"
	}
)
public class XProcScript_epub3_to_daisy3 extends XProcScriptService {
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_epub3_to_daisy3.class);
	}
}
