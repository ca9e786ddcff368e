/*
 * Registers a data type as an OSGi DatatypeService, identified by its id and the path of its XML
 * definition, which activation forwards with this class to the URL-based base class.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
    name = "px:daisy202-to-mp3.script-folder-depth",
    service = {
        DatatypeService.class
    },
    property = {
        "data-type.id:String=px:daisy202-to-mp3.script-folder-depth",
        "data-type.url:String=/data-types/daisy202-to-mp3.script-folder-depth.xml"
    }
)
public class Datatype_px_daisy202_to_mp3_script_folder_depth extends UrlBasedDatatypeService {

	// The OSGi runtime calls this on activation, passing a map with the data-type.id and
	// data-type.url properties declared in the annotation above.
	@Activate
	public void activate(Map<?,?> properties) {
		super.activate(properties, Datatype_px_daisy202_to_mp3_script_folder_depth.class);
	}
}
