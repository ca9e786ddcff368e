/*
 * Streams an OASIS catalog with StAX and copies its uri, public and system entries into an
 * XmlCatalog, in document order. Start elements are taken at any depth; other names and namespaces
 * are skipped.
 */
package org.fensavia.pipeline.xmlcatalog.impl;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.fensavia.pipeline.xmlcatalog.XmlCatalog;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;

/** Reads the {@code uri}, {@code public} and {@code system} entries of an XML catalog. */
public class StaxXmlCatalogParser implements XmlCatalogParser {

	static final String NS = "urn:oasis:names:tc:entity:xmlns:xml:catalog";

	@Override
	public XmlCatalog parse(URL catalog) {
		XmlCatalog c = new XmlCatalog();
		XMLInputFactory f = XMLInputFactory.newInstance();
		// Turns off DTD processing for the catalog.
		f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try (InputStream in = catalog.openStream()) {
			XMLStreamReader r = f.createXMLStreamReader(catalog.toString(), in);
			while (r.hasNext()) {
				if (r.next() != XMLStreamConstants.START_ELEMENT || !NS.equals(r.getNamespaceURI()))
					continue;
				// The uri attribute is read once for all three kinds; when it is absent, the
				// mapping gets a null location.
				String uri = r.getAttributeValue(null, "uri");
				switch (r.getLocalName()) {
				case "uri":
					// URI.create throws on a missing or malformed name, and the catch below turns
					// that into a failure of the whole catalog.
					c.getUriMappings().put(URI.create(r.getAttributeValue(null, "name")), uri);
					break;
				case "public":
					c.getPublicMappings().put(r.getAttributeValue(null, "publicId"), uri);
					break;
				case "system":
					c.getSystemMappings().put(r.getAttributeValue(null, "systemId"), uri);
					break;
				default:
				}
			}
			// XMLStreamReader is not AutoCloseable, so it is closed by hand; the try statement
			// closes the stream underneath.
			r.close();
		} catch (Exception e) {
			throw new RuntimeException("Can not read catalog " + catalog + ": " + e.getMessage(), e);
		}
		return c;
	}
}
