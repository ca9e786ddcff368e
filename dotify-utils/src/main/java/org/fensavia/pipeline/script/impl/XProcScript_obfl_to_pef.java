/*
 * Registers an OSGi component providing an XProcScriptService for the obfl-to-pef script, and
 * hands the container's property map to the base class when activated.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "obfl-to-pef",
	service = { XProcScriptService.class },
	property = {
		"script.id:String=obfl-to-pef"
	,
		"script.description:String=Transforms an Open Braille Formatting Language (OBFL) document into an embosser ready braille document."
	,
		"script.url:String=/xml/__processed__obfl-to-pef.script.xpl"
	,
		"script.version:String=6.5.0"
	}
)
public class XProcScript_obfl_to_pef extends XProcScriptService {

	@Activate
	public void activate(final Map<?,?> properties) {
		// The class literal stays this class even when the subclass constructor calls activate.
		super.activate(properties, XProcScript_obfl_to_pef.class);
	}
}
