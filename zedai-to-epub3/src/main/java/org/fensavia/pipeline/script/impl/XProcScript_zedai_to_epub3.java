/*
 * Declares the zedai-to-epub3 script as a component that provides XProcScriptService, with its id,
 * description, XProc URL and version as component properties. On activation it forwards those
 * properties, together with its own class, to the superclass activate.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Component;

@Component(
  name = "zedai-to-epub3",
  service = { 
    XProcScriptService.class
  },
  property = {
    "script.id:String=zedai-to-epub3",
    "script.description:String=Transforms a ZedAI (DAISY 4 XML) document into an EPUB 3 publication.",
    "script.url:String=/xml/xproc/__processed__zedai-to-epub3.xpl",
    "script.version:String=2.7.0"
  }
)
public class XProcScript_zedai_to_epub3 extends XProcScriptService {
  @org.osgi.service.component.annotations.Activate
  public void activate(Map<?,?> properties) {
    super.activate(properties, XProcScript_zedai_to_epub3.class );
  }
}
