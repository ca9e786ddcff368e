/*
 * Publishes obdalin:dtbook-to-pef-line-spacing as a DatatypeService through OSGi Declarative
 * Services. The data-type.url property names the XML resource of the type.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component (
	name = "obdalin:dtbook-to-pef-line-spacing",
	service = { DatatypeService.class } ,
	property = {
		"data-type.id:String=obdalin:dtbook-to-pef-line-spacing",
		"data-type.url:String=/data-types/dtbook-to-pef-line-spacing.xml"
	}
)
public class Datatype_obdalin_dtbook_to_pef_line_spacing extends UrlBasedDatatypeService {

    // The component runtime calls this with the component properties. They go to the base class
    // together with this class literal, which is unchanged under the SPI subclass.
    @Activate
    public void activate(Map<?,?> properties) {
        super.activate(properties,Datatype_obdalin_dtbook_to_pef_line_spacing.class);
    }

}
