// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.fensavia.dotify.api.formatter.Formatter;
import org.fensavia.dotify.api.obfl.ObflParser;
import org.fensavia.dotify.api.obfl.ObflParserFactoryService;

/**
 * Stand-in (stubs/dotify-api) for the formatting engine's OBFL reader: layout masters (page-width,
 * page-height), sequences, nested blocks with their attributes, text and br, each in its xml:lang.
 */
public class ObflParserImpl implements ObflParserFactoryService, ObflParser {

	static final String OBFL = "http://www.daisy.org/ns/2011/obfl", XML = "http://www.w3.org/XML/1998/namespace";

	public ObflParser newObflParser() {
		return this;
	}

	public void parse(InputStream obfl, Formatter f) throws IOException {
		Map<String,int[]> masters = new HashMap<>();
		Deque<String> langs = new ArrayDeque<>();
		int blocks = 0;
		try {
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(obfl);
			while (r.hasNext()) {
				int e = r.next();
				if (e == XMLStreamReader.START_ELEMENT) {
					String lang = r.getAttributeValue(XML, "lang");
					langs.push(lang != null ? lang : langs.isEmpty() ? "" : langs.peek());
					if (!OBFL.equals(r.getNamespaceURI()))
						continue;
					// Only layout-master, sequence, block and br are acted on; other OBFL elements
					// add just their text when inside a block, so volumes, page headers and
					// footers, tables of contents and leaders are not laid out as the engine lays
					// them out.
					switch (r.getLocalName()) {
					case "layout-master":
						masters.put(r.getAttributeValue(null, "name"),
						            new int[]{ number(r, "page-width"), number(r, "page-height") });
						break;
					case "sequence":
						int[] m = masters.get(r.getAttributeValue(null, "master"));
						if (m == null)
							throw new IOException("sequence names no layout-master: " + r.getAttributeValue(null, "master"));
						f.newSequence(m[0], m[1]);
						break;
					case "block":
						Map<String,String> props = new LinkedHashMap<>();
						for (int i = 0; i < r.getAttributeCount(); i++)
							props.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
						f.startBlock(props);
						blocks++;
						break;
					case "br":
						if (blocks > 0)
							f.addText("\n", langs.peek());
					}
				} else if (e == XMLStreamReader.END_ELEMENT) {
					langs.pop();
					if (OBFL.equals(r.getNamespaceURI()) && "block".equals(r.getLocalName())) {
						f.endBlock();
						blocks--;
					}
				} else if ((e == XMLStreamReader.CHARACTERS || e == XMLStreamReader.CDATA) && blocks > 0)
					f.addText(r.getText().replace('\n', ' '), langs.peek());
			}
		} catch (XMLStreamException e) {
			throw new IOException("not an OBFL document: " + e.getMessage(), e);
		}
	}

	private static int number(XMLStreamReader r, String name) throws IOException {
		try {
			return Integer.parseInt(r.getAttributeValue(null, name).trim());
		} catch (RuntimeException e) {
			throw new IOException("layout-master needs a whole number " + name);
		}
	}
}
