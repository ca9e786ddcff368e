/*
 * Declares the daisy202-to-epub3 script as a declarative-services component that publishes
 * XProcScriptService. Its id, description, pipeline URL and version are component properties, and
 * on activation the container hands these to the base class.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "daisy202-to-epub3",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=daisy202-to-epub3",
		"script.description:String=Transforms a DAISY 2.02 publication into an EPUB 3 publication.",
		"script.url:String=/xml/daisy202-to-epub3.xpl",
		"script.version:String=2.1.5"
	}
)
public class XProcScript_daisy202_to_epub3 extends XProcScriptService {

	@Activate
	public void activate(Map<?, ?> properties) {
		// Passes this class along with the properties to the inherited activate.
		super.activate(properties, XProcScript_daisy202_to_epub3.class);
	}
}
