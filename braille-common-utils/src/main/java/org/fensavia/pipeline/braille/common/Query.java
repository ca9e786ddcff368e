package org.fensavia.pipeline.braille.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query for a transform or table: features {@code (name:value)} or {@code (name)} one after the
 * other; a value with spaces or parentheses is quoted, {@code (name:"value")}.
 */
public final class Query {

	private static final Pattern FEATURE = Pattern.compile("\\s*\\(\\s*([-\\w]+)\\s*(?::\\s*(?:\"([^\"]*)\"|'([^']*)'|([^)\\s]*))\\s*)?\\)\\s*");
	private final Map<String,String> features = new LinkedHashMap<>();

	private Query() {
	}

	public static Query parse(String query) {
		Query q = new Query();
		Matcher m = FEATURE.matcher(query);
		int end = 0;
		while (m.lookingAt()) {
			String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			q.features.put(m.group(1), v == null ? "" : v);
			end = m.end();
			m.region(end, query.length());
		}
		if (!query.substring(end).trim().isEmpty())
			throw new IllegalArgumentException("not a query: " + query);
		return q;
	}

	/** The value of a feature, "" for a feature without value, or null. */
	public String get(String name) {
		return features.get(name);
	}

	/** The value of feature {@code name} in {@code query}, or "" (for XPath). */
	public static String get(String query, String name) {
		String v = parse(query).get(name);
		return v == null ? "" : v;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String,String> f : features.entrySet())
			b.append('(').append(f.getKey()).append(f.getValue().isEmpty() ? "" : ":\"" + f.getValue() + "\"").append(')');
		return b.toString();
	}
}
