/*
 * Declares the validator XProc script as an OSGi XProcScriptService component, with its id,
 * description, script path and version given as component properties. On activation it hands those
 * properties and its own class to the superclass.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
        name = "epub3-validator",
        service = {
                XProcScriptService.class
        },
        property = {
                "script.id:String=epub3-validator",
                "script.description:String=Validates a EPUB.",
                "script.url:String=/xml/xproc/epub3-validator.xpl",
                "script.version:String=2.0.10"
        }
)
public class XProcScript_epub3_validator
        extends
        XProcScriptService {

    @Activate
    public void activate(final Map<?, ?> properties) {
        // Passing this class rather than getClass() keeps the same value when a subclass calls
        // activate.
        super.activate(properties, XProcScript_epub3_validator.class);
    }

}
