/*
 * Registers the dtbook-to-epub3 XProc script as an OSGi script service, publishing its id,
 * description, pipeline location and version as properties, and passes activation to
 * XProcScriptService.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
        name = "dtbook-to-epub3",
        service = { XProcScriptService.class },
        property = {
                "script.id:String=dtbook-to-epub3",
                "script.description:String=Transforms multiple DTBooks into EPUB 3 format",
                "script.url:String=/xml/__processed__dtbook-to-epub3.xpl",
                "script.version:String=2.8.0"
        }
)
public class XProcScript_dtbook_to_epub3 extends XProcScriptService {

        // Receives properties from OSGi or, through the SPI subclass constructor, an equal
        // hand-built map.
        @Activate
        public void activate(Map<?,?> properties) {
                super.activate(properties,XProcScript_dtbook_to_epub3.class);
        }

}
