/*
 * Declares an OSGi Declarative Services component offered as a DatatypeService, carrying the
 * data-type id and the path of its XML definition as service properties.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
    name = "px:epub-to-daisy.script-tts",
    service = {
        DatatypeService.class
    },
    property = {
        "data-type.id:String=px:epub-to-daisy.script-tts",
        "data-type.url:String=/data-types/epub-to-daisy.script-tts.xml"
    }
)
public class Datatype_px_epub_to_daisy_script_tts extends UrlBasedDatatypeService {

        @Activate
        public void activate(Map<?,?> properties) {
                // Hands the runtime's properties to the base activation together with this
                // concrete class rather than the base type.
                super.activate(properties, Datatype_px_epub_to_daisy_script_tts.class);
        }

}
