package org.fensavia.pipeline.css;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.vutbr.web.css.MediaExpression;
import cz.vutbr.web.css.MediaQuery;
import cz.vutbr.web.csskit.antlr4.CSSParserFactory;

/**
 * A medium that a document is styled for: a type (embossed, speech, ...) and features such as
 * width and height (in cells for embossed media), e.g. {@code embossed and (width: 40) and (height: 25)}.
 */
public class Medium {

	static {
		// the CSS parser tells each rule it reads at level info
		if (System.getProperty("org.slf4j.simpleLogger.log.cz.vutbr.web") == null)
			System.setProperty("org.slf4j.simpleLogger.log.cz.vutbr.web", "warn");
	}

	private final String type;
	private final Map<String,String> features = new LinkedHashMap<>();

	protected Medium(MediaQuery query) {
		type = query.getType() == null ? "all" : query.getType().toLowerCase();
		for (MediaExpression e : query)
			features.put(e.getFeature(), e.isEmpty() ? "" : String.valueOf(e.get(0).getValue()).replaceAll("\\.0$", ""));
	}

	public static Medium parse(String query) {
		return new Medium(parseQuery(query));
	}

	/** The one media query of a string. */
	public static MediaQuery parseQuery(String query) {
		List<MediaQuery> q = CSSParserFactory.getInstance().parseMediaQuery(query);
		if (q == null || q.size() != 1)
			throw new IllegalArgumentException("not one media query: " + query);
		return q.get(0);
	}

	public String getType() {
		return type;
	}

	/** The value of a feature, or null. */
	public String get(String feature) {
		return features.get(feature);
	}

	public Integer getWidth() {
		return number("width");
	}

	public Integer getHeight() {
		return number("height");
	}

	private Integer number(String feature) {
		String v = features.get(feature);
		return v == null ? null : Integer.valueOf(v);
	}

	/** Whether one of the comma separated media queries holds for this medium. */
	public boolean matches(String mediaQueries) {
		for (MediaQuery q : CSSParserFactory.getInstance().parseMediaQuery(mediaQueries))
			if (matches(q))
				return true;
		return false;
	}

	public boolean matches(MediaQuery q) {
		boolean m = q.getType() == null || "all".equalsIgnoreCase(q.getType()) || type.equalsIgnoreCase(q.getType());
		for (MediaExpression e : q) {
			String f = e.getFeature().replaceFirst("^(min|max)-", "");
			String mine = features.get(f), theirs = e.isEmpty() ? null : String.valueOf(e.get(0).getValue()).replaceAll("\\.0$", "");
			if (mine == null)
				m = false;
			else if (theirs != null && !e.getFeature().equals(f)) {
				try {
					double d = Double.parseDouble(mine) - Double.parseDouble(theirs);
					m &= e.getFeature().startsWith("min-") ? d >= 0 : d <= 0;
				} catch (NumberFormatException x) {
					m = false;
				}
			} else if (theirs != null)
				m &= mine.equals(theirs);
		}
		return m != q.isNegative();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(type);
		features.forEach((f, v) -> b.append(" and (").append(f).append(v.isEmpty() ? "" : ": " + v).append(')'));
		return b.toString();
	}
}
