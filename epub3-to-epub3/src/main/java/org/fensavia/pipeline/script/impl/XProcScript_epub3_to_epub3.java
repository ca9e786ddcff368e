/*
 * Registers an XProc script as an OSGi Declarative Services component whose id, description,
 * pipeline URL and version are set as component properties. Activation passes the received
 * properties and this class to the inherited two-argument activate.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "epub3-to-epub3",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=epub3-to-epub3",
		"script.description:String=Transforms an EPUB 3 publication into an EPUB 3 publication with audio and/or a braille rendition.",
		"script.url:String=/xml/__processed__epub3-to-epub3.xpl",
		"script.version:String=5.1.0"
	}

)
public class XProcScript_epub3_to_epub3 extends XProcScriptService {

	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, XProcScript_epub3_to_epub3.class);
	}
}
