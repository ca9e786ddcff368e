package org.fensavia.pipeline.xmlcatalog;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/** The mappings of an OASIS XML catalog, each to a location relative to the catalog. */
public class XmlCatalog {

	private final Map<URI,String> uriMappings = new LinkedHashMap<>();
	private final Map<String,String> publicMappings = new LinkedHashMap<>();
	private final Map<String,String> systemMappings = new LinkedHashMap<>();

	/** {@code <uri name="..." uri="..."/>} */
	public Map<URI,String> getUriMappings() {
		return uriMappings;
	}

	/** {@code <public publicId="..." uri="..."/>} */
	public Map<String,String> getPublicMappings() {
		return publicMappings;
	}

	/** {@code <system systemId="..." uri="..."/>} */
	public Map<String,String> getSystemMappings() {
		return systemMappings;
	}
}
