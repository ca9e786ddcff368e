/*
 * Publishes the epub2-to-epub3 XProc script as an OSGi Declarative Services component. Its id,
 * description, pipeline URL and version are component properties, and activation forwards the
 * container's property map, together with this class, to XProcScriptService.
 */
package org.fensavia.pipeline.script.impl;

import java.util.Map;

import org.fensavia.pipeline.script.XProcScriptService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
        name = "epub2-to-epub3",
        service = { org.fensavia.pipeline.script.XProcScriptService.class },
        property = {
                "script.id:String=epub2-to-epub3",
                "script.description:String=Upgrades an EPUB 2 publication to EPUB 3.",
                "script.url:String=/xml/__processed__epub2-to-epub3.script.xpl",
                "script.version:String=1.1.5"
        }
)
public class XProcScript_epub2_to_epub3 extends XProcScriptService {

    @Activate
    public void activate(Map<?,?> properties) {
        // The class literal is fixed, so the SPI subclass also passes this class rather than its
        // own.
        super.activate(properties, XProcScript_epub2_to_epub3.class);
    }

}
