/*
 * Registers an OSGi declarative-services component that publishes a datatype as a DatatypeService,
 * declared by an id and the classpath URL of its XML definition. On activation, the component
 * properties and this class are handed to the inherited activate.
 */
package org.fensavia.pipeline.datatypes.impl;

import java.util.Map;

import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.datatypes.UrlBasedDatatypeService;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component(
    name = "px:daisy3-to-mp3.script-folder-depth",
    service = {
        DatatypeService.class
    },
    property = {
        "data-type.id:String=px:daisy3-to-mp3.script-folder-depth",
        "data-type.url:String=/data-types/daisy3-to-mp3.script-folder-depth.xml"
    }
)
public class Datatype_px_daisy3_to_mp3_script_folder_depth extends UrlBasedDatatypeService {
	@Activate
	public void activate(Map<?, ?> properties) {
		super.activate(properties, Datatype_px_daisy3_to_mp3_script_folder_depth.class);
	}
}
