/*
 * Declares the html-to-epub3 XProc script as an OSGi Declarative Services component providing
 * XProcScriptService, with its id, description, pipeline path and version given as component
 * properties.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "html-to-epub3",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=html-to-epub3",
		"script.description:String=Transforms (X)HTML documents into an EPUB 3 publication.",
		"script.url:String=/xml/xproc/html-to-epub3.xpl",
		"script.version:String=2.5.2"
	}
)
public class XProcScript_html_to_epub3 extends XProcScriptService {
	
	@Activate
	public void activate(final Map<?,?> properties) {
		// Hands the superclass both the received properties and this concrete class.
		super.activate(properties, XProcScript_html_to_epub3.class);
	}
}
