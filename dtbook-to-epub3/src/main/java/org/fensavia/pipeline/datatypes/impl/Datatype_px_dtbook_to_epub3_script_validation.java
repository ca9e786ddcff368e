/*
 * Registers a datatype service through OSGi component annotations, publishing its id and the
 * classpath location of its XML definition as service properties, and hands activation to the
 * URL-based base class.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
        name = "px:dtbook-to-epub3.script-validation",
        service = { DatatypeService.class },
        property = {
                "data-type.id:String=px:dtbook-to-epub3.script-validation",
                "data-type.url:String=/data-types/dtbook-to-epub3.script-validation.xml"
        }
)
public class Datatype_px_dtbook_to_epub3_script_validation extends UrlBasedDatatypeService {

        // Runs with the component properties from OSGi, or directly from the SPI subclass
        // constructor with an equal map, so both paths share this one activation step.
        @Activate
        public void activate(Map<?,?> properties) {
                super.activate(properties,Datatype_px_dtbook_to_epub3_script_validation.class);
        }
}
