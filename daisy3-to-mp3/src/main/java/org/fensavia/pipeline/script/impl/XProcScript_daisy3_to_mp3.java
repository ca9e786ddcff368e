/*
 * Registers the pipeline's XProc script as an OSGi XProcScriptService. Its id, description,
 * version and the classpath URL of the processed script file are declared as component properties,
 * and activation forwards these and this class to the inherited activate.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
    name = "daisy3-to-mp3",
    service = {
        XProcScriptService.class
    },
    property = {
		"script.id:String=daisy3-to-mp3",
		"script.description:String=Transforms a DAISY 3 publication into a folder structure with MP3 files suitable for playback on MegaVoice Envoy devices.",
		"script.url:String=/xml/__processed__daisy3-to-mp3.script.xpl",
		"script.version:String=1.2.10"
    }
)
public class XProcScript_daisy3_to_mp3 extends XProcScriptService {
	@Activate
	public void activate(Map<?, ?> properties) {
		super.activate(properties, XProcScript_daisy3_to_mp3.class);
	}
}
