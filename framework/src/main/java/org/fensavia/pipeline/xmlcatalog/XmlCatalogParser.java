package org.fensavia.pipeline.xmlcatalog;

import java.net.URL;

/** Reads an OASIS XML catalog. */
public interface XmlCatalogParser {

	XmlCatalog parse(URL catalog);
}
