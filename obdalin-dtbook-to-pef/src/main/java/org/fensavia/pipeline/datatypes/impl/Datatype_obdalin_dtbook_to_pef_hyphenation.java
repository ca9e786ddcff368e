/*
 * Declares the obdalin:dtbook-to-pef-hyphenation datatype as an OSGi DatatypeService component.
 * Its data-type.url property points at the XML resource describing the type.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component (
	name = "obdalin:dtbook-to-pef-hyphenation",
	service = { DatatypeService.class } ,
	property = {
		"data-type.id:String=obdalin:dtbook-to-pef-hyphenation",
		"data-type.url:String=/data-types/dtbook-to-pef-hyphenation.xml"
	}
)
public class Datatype_obdalin_dtbook_to_pef_hyphenation extends UrlBasedDatatypeService {

    // Invoked on activation with the component properties. It forwards them along with the literal
    // parent class, which stays the same when the SPI subclass calls in.
    @Activate
    public void activate(Map<?,?> properties) {
        super.activate(properties,Datatype_obdalin_dtbook_to_pef_hyphenation.class);
    }

}
