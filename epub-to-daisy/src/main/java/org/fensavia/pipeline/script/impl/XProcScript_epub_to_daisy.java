/*
 * Declares an OSGi Declarative Services component offered as an XProcScriptService, publishing the
 * script id, description, version and the path of its XProc pipeline as service properties.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
    name = "epub-to-daisy",
    service = {
        XProcScriptService.class
    },
    property = {
        "script.id:String=epub-to-daisy",
        "script.description:String=Transforms an EPUB 2 or EPUB 3 publication into DAISY 2.02 and DAISY 3.",
        "script.url:String=/xml/__processed__epub-to-daisy.script.xpl",
        "script.version:String=1.5.0"
    }
)
public class XProcScript_epub_to_daisy extends XProcScriptService {

        @Activate
        public void activate(Map<?,?> properties) {
                // Hands the runtime's properties and this concrete class to the base activation.
                super.activate(properties, XProcScript_epub_to_daisy.class);
        }

}
