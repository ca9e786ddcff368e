/*
 * Publishes obdalin:dtbook-to-pef-printing as a DatatypeService via OSGi Declarative Services. The
 * data-type.url property points at the type's XML resource.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component (
	name = "obdalin:dtbook-to-pef-printing",
	service = { DatatypeService.class } ,
	property = {
		"data-type.id:String=obdalin:dtbook-to-pef-printing",
		"data-type.url:String=/data-types/dtbook-to-pef-printing.xml"
	}
)
public class Datatype_obdalin_dtbook_to_pef_printing extends UrlBasedDatatypeService {

    // The component runtime invokes this with the component properties. Passing this class literal
    // keeps the class argument the same under the SPI subclass.
    @Activate
    public void activate(Map<?,?> properties) {
        super.activate(properties,Datatype_obdalin_dtbook_to_pef_printing.class);
    }

}
