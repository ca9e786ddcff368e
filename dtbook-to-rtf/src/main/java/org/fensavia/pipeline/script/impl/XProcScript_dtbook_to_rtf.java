/*
 * Declares the dtbook-to-rtf XProc script as an OSGi declarative-services component that provides
 * XProcScriptService. Its id, description, script URL and version are given as typed component
 * properties. On activation, it passes those properties and its own class to the superclass's
 * activate.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
        name = "dtbook-to-rtf",
        service = { XProcScriptService.class },
        property = {
                "script.id:String=dtbook-to-rtf",
                "script.description:String=Transforms a DTBook (DAISY 3 XML) document into an RTF (Rich Text Format).",
                "script.url:String=/xml/dtbook-to-rtf.xpl",
                "script.version:String=2.0.14"
        }
)
public class XProcScript_dtbook_to_rtf extends XProcScriptService {



        @Activate
        public void activate(Map<?, ?> properties) {
                super.activate(properties, XProcScript_dtbook_to_rtf.class);
        }

}
