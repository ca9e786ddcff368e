/*
 * Publishes a DatatypeService as an OSGi Declarative Services component, with the data-type id and
 * URL set as component properties. On activation it passes the container's property map, together
 * with this class, to the UrlBasedDatatypeService superclass.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
        name = "px:epub2-to-epub3.script-validation",
        service = { DatatypeService.class },
        property = {
                "data-type.id:String=px:epub2-to-epub3.script-validation",
                "data-type.url:String=/data-types/epub2-to-epub3.script-validation.xml"
        }
)
public class Datatype_px_epub2_to_epub3_script_validation extends UrlBasedDatatypeService {

    @Activate
    public void activate(Map<?,?> properties) {
        // The class literal is fixed, so a subclass calling activate still passes this class
        // rather than its own.
        super.activate(properties, Datatype_px_epub2_to_epub3_script_validation.class);
    }

}
