/*
 * Reads a RELAX NG fragment lazily, into either an ordered list of allowed values with their
 * documentation or a regular expression, and answers getValues, describe and validate from that.
 * activate must run first, because it sets the id and the URL. The first call to getValues,
 * describe or validate parses the fragment, and later calls reuse the fields it filled.
 */
package org.fensavia.pipeline.datatypes;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.fensavia.common.file.URLs;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A datatype read from the RELAX NG fragment at {@code data-type.url} in the jar of the class
 * that activates it: a {@code <choice>} of {@code <value>}s, each maybe followed by a
 * {@code <documentation>}, or a {@code <data type="string">} with a {@code <param name="pattern">}.
 */
public class UrlBasedDatatypeService extends DatatypeService {

	private URL url;
	private Map<String,String> values;
	private Pattern pattern;

	public void activate(Map<?,?> properties, Class<?> context) {
		setId((String)properties.get("data-type.id"));
		url = URLs.getResourceFromJAR((String)properties.get("data-type.url"), context);
	}

	public URL getURL() {
		return url;
	}

	/**
	 * The method is synchronized and checks values for null, so concurrent first calls parse only
	 * once.
	 */
	private synchronized void parse() {
		if (values != null)
			return;
		values = new LinkedHashMap<>();
		try (InputStream in = url.openStream()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder().parse(in, url.toString()).getDocumentElement();
			// A documentation element belongs to the nearest value before it. One that comes
			// before any value is ignored, and a second one after the same value replaces the
			// first.
			String lastValue = null;
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element))
					continue;
				Element e = (Element)n;
				if ("value".equals(e.getLocalName())) {
					lastValue = e.getTextContent();
					values.put(lastValue, null);
				} else if ("documentation".equals(e.getLocalName()) && lastValue != null)
					values.put(lastValue, e.getTextContent().trim().replaceAll("\\s+", " "));
				else if ("param".equals(e.getLocalName()) && "pattern".equals(e.getAttribute("name")))
					pattern = Pattern.compile(e.getTextContent());
			}
			// A data root with no pattern param gets "(?s).*", which accepts any string, including
			// an empty or multi-line one.
			if ("data".equals(root.getLocalName()) && pattern == null)
				pattern = Pattern.compile("(?s).*");
		} catch (Exception e) {
			throw new RuntimeException("Can not read datatype " + getId() + " at " + url + ": " + e.getMessage(), e);
		}
	}

	@Override
	public Map<String,String> getValues() {
		parse();
		return values;
	}

	@Override
	public String describe() {
		parse();
		if (pattern != null)
			return "a string matching " + pattern.pattern();
		// With the values a and b this gives "one of a, b".
		return "one of " + String.join(", ", values.keySet());
	}

	@Override
	public String validate(String value) {
		parse();
		// When a pattern was found, it alone decides, even if values were read too. matches()
		// needs the whole value to match, not just a part of it.
		if (pattern != null)
			return pattern.matcher(value).matches() ? null : "'" + value + "' does not match " + pattern.pattern();
		// The reason embeds describe(), for example "'c' is not one of a, b".
		return values.containsKey(value) ? null : "'" + value + "' is not " + describe();
	}
}
