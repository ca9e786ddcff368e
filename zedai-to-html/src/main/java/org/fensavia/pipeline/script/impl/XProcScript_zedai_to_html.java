/*
 * Registers the zedai-to-html XProc script as a declarative-services component. Its properties
 * give the script's id, description, pipeline path and version.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
  name = "zedai-to-html",
  service = { XProcScriptService.class },
  property = {
    "script.id:String=zedai-to-html",
    "script.description:String=Transforms ZedAI XML (ANSI/NISO Z39.98-2012 Authoring and Interchange) into HTML.",
    "script.url:String=/xml/xproc/zedai-to-html.xpl",
    "script.version:String=2.6.2",
  }
)
public class XProcScript_zedai_to_html extends XProcScriptService {

  // The container calls this with the component properties. They are forwarded, together with this
  // class, to the base service's activate.
  @Activate
  public void activate(Map<?,?> properties) {
    super.activate(properties, XProcScript_zedai_to_html.class);
  }
}
