/*
 * Registers the daisy202-to-mp3 XProc script as an OSGi XProcScriptService, with its id,
 * description, version and script location given as component properties that activation forwards,
 * together with this class, to the base class.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "daisy202-to-mp3",
	service = { XProcScriptService.class },
	property = {
	  "script.id:String=daisy202-to-mp3",
	  "script.description:String=Transforms a DAISY 2.02 publication into a folder structure with MP3 files suitable for playback on MegaVoice Envoy devices.",
	  "script.url:String=/xml/__processed__daisy202-to-mp3.script.xpl",
	  "script.version:String=1.1.9"
	}
)

public class XProcScript_daisy202_to_mp3 extends XProcScriptService {
  
  // The OSGi runtime invokes this with the properties declared in the annotation.
  @Activate 
  public void activate(Map<?, ?> properties) {
	super.activate(properties, XProcScript_daisy202_to_mp3.class);
  }
  
}
