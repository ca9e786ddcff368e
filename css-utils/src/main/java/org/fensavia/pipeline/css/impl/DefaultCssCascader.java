/*
 * Implements the cascade for every medium type except speech. newInstance returns a transformer
 * that, for each call, builds a Cascade from the matching rule sets of the user agent stylesheets
 * and then the user stylesheet. It copies the document while replacing each element's style
 * attribute with the winning declarations. Selectors are matched right to left by the static
 * matches method against a DOM view of each element.
 */
package org.fensavia.pipeline.css.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.URIResolver;

import com.xmlcalabash.util.TreeWriter;

import cz.vutbr.web.css.CSSFactory;
import cz.vutbr.web.css.CombinedSelector;
import cz.vutbr.web.css.Declaration;
import cz.vutbr.web.css.MediaQuery;
import cz.vutbr.web.css.RuleBlock;
import cz.vutbr.web.css.RuleMedia;
import cz.vutbr.web.css.RuleSet;
import cz.vutbr.web.css.Selector;
import cz.vutbr.web.css.StyleSheet;
import cz.vutbr.web.css.Term;

import net.sf.saxon.dom.NodeOverNodeInfo;
import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

import org.fensavia.common.transform.XMLTransformer;
import org.fensavia.pipeline.css.CssCascader;
import org.fensavia.pipeline.css.CssPreProcessor;
import org.fensavia.pipeline.css.Medium;
import org.fensavia.pipeline.css.UserAgentStylesheet;
import org.fensavia.pipeline.css.UserAgentStylesheetRegistry;
import org.fensavia.pipeline.css.XsltProcessor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The cascade for every medium but speech. Its transformer gives each element a style attribute
 * with the declarations that the user agent stylesheets for the content type (parameter
 * "content-type") and medium, then the user stylesheet (parameter "user-stylesheet", a URI relative
 * to the base URI), set on it: the winner per property by importance, origin, specificity and
 * order; the element's own style last.
 */
public class DefaultCssCascader implements CssCascader {

	/**
	 * The style attribute has no namespace, so only an unprefixed style attribute is read and
	 * replaced.
	 */
	private static final net.sf.saxon.s9api.QName STYLE = new net.sf.saxon.s9api.QName("style");

	/**
	 * Any medium type except "speech", including "all", is supported.
	 */
	public boolean supportsMedium(Medium medium) {
		return !"speech".equals(medium.getType());
	}

	/** Whether the cascade keeps this property. */
	protected boolean keeps(String property) {
		// By default every property is kept; this is the hook that filters declarations in style.
		return true;
	}

	/**
	 * Of its arguments, only medium and baseURI are used.
	 */
	public XMLTransformer newInstance(Medium medium, String baseURI, URIResolver uriResolver, CssPreProcessor preProcessor,
	                                  XsltProcessor xsltProcessor, QName transformation, boolean includePreTranslationPass) {
		return (source, parameters) -> {
			try {
				// A new Cascade is built for each transform, so rules from one document never
				// carry over to the next.
				Cascade c = new Cascade(medium);
				// User agent sheets are added first with origin 0. The user sheet comes after them
				// with origin 1, so its rules also get higher order numbers.
				for (UserAgentStylesheet s : UserAgentStylesheetRegistry.get(parameters.getOrDefault("content-type", "application/xhtml+xml"), medium))
					c.add(CSSFactory.parse(s.getURL(), "UTF-8"), 0);
				String user = parameters.getOrDefault("user-stylesheet", "");
				if (!user.isEmpty())
					c.add(CSSFactory.parse(new URL(new URL(baseURI), user), "UTF-8"), 1);
				// The output tree is built with a Processor over the source's own Saxon
				// configuration.
				TreeWriter w = new TreeWriter(new Processor(source.getUnderlyingNode().getConfiguration()));
				w.startDocument(source.getBaseURI());
				c.copy(source, w);
				w.endDocument();
				return w.getResult();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		};
	}

	/** A rule set of the cascade with its origin (0 user agent, 1 user) and place. */
	private static class Rule {
		/**
		 * Each Rule keeps a rule set, its origin (0 for user agent, 1 for user) and its place in
		 * the whole cascade.
		 */
		final RuleSet rules;
		final int origin, order;
		Rule(RuleSet rules, int origin, int order) {
			this.rules = rules;
			this.origin = origin;
			this.order = order;
		}
	}

	private class Cascade {

		/**
		 * Holds the medium and the collected rules, which add fills and copy reads, so every add
		 * must come before copy.
		 */
		private final Medium medium;
		private final List<Rule> rules = new ArrayList<>();

		Cascade(Medium medium) {
			this.medium = medium;
		}

		void add(StyleSheet sheet, int origin) {
			for (RuleBlock<?> b : sheet)
				if (b instanceof RuleSet)
					rules.add(new Rule((RuleSet)b, origin, rules.size()));
				else if (b instanceof RuleMedia)
					for (MediaQuery q : ((RuleMedia)b).getMediaQueries())
						if (medium.matches(q)) {
							for (RuleSet r : (RuleMedia)b)
								rules.add(new Rule(r, origin, rules.size()));
							break;
						}
		}

		/**
		 * Copies the children recursively. Nodes that are not elements are copied whole, and each
		 * element keeps its attributes except style, which is rebuilt.
		 */
		void copy(XdmNode parent, TreeWriter w) {
			for (XdmSequenceIterator<XdmNode> i = parent.axisIterator(Axis.CHILD); i.hasNext();) {
				XdmNode n = i.next();
				if (n.getNodeKind() != XdmNodeKind.ELEMENT) {
					w.addSubtree(n);
					continue;
				}
				w.addStartElement(n);
				for (XdmSequenceIterator<XdmNode> a = n.axisIterator(Axis.ATTRIBUTE); a.hasNext();) {
					XdmNode att = a.next();
					// The old style attribute is dropped here because its text is added back at
					// the end of the computed one.
					if (!att.getNodeName().equals(STYLE))
						w.addAttribute(att);
				}
				// A DOM view is needed because the selectors match org.w3c.dom elements.
				String style = style((Element)NodeOverNodeInfo.wrap(n.getUnderlyingNode()), n.getAttributeValue(STYLE));
				// No style attribute is written when no rule applies and the element had no style
				// of its own.
				if (!style.isEmpty())
					w.addAttribute(STYLE, style);
				w.startContent();
				copy(n, w);
				w.addEndElement();
			}
		}

		/**
		 * A rule applies once if any of its selectors matches, and it ranks by the first selector
		 * that does. Selectors with a pseudo-element never match.
		 */
		private String style(Element e, String own) {
			List<Object[]> found = new ArrayList<>();
			for (Rule r : rules)
				for (CombinedSelector cs : r.rules.getSelectors())
					if (cs.getPseudoElementType() == null && matches(cs, cs.size() - 1, e)) {
						for (Declaration d : r.rules)
							if (keeps(d.getProperty()))
								found.add(new Object[]{ d, (d.isImportant() ? 2 : 0) + r.origin, cs.computeSpecificity(), r.order });
						break;
					}
			// Sorting is ascending by rank, then specificity, then order, so the winner for each
			// property comes last. For example, user agent p {color: red} and user p {color: blue}
			// give blue, but red wins if it is !important.
			found.sort((a, b) -> (int)a[1] != (int)b[1] ? (int)a[1] - (int)b[1]
			                     : ((CombinedSelector.Specificity)a[2]).compareTo((CombinedSelector.Specificity)b[2]) != 0
			                       ? ((CombinedSelector.Specificity)a[2]).compareTo((CombinedSelector.Specificity)b[2])
			                       : (int)a[3] - (int)b[3]);
			// A property keeps the place of its first entry, while later puts replace only its
			// value.
			Map<String,String> values = new LinkedHashMap<>();
			for (Object[] f : found) {
				StringBuilder v = new StringBuilder();
				// The terms are joined through their own toString, with no separator added here.
				for (Term<?> t : (Declaration)f[0])
					v.append(t);
				values.put(((Declaration)f[0]).getProperty(), v.toString());
			}
			StringBuilder s = new StringBuilder();
			values.forEach((p, v) -> s.append(s.length() > 0 ? "; " : "").append(p).append(": ").append(v));
			// The element's own style is appended unparsed after the computed declarations, so it
			// comes last.
			if (own != null && !own.trim().isEmpty())
				s.append(s.length() > 0 ? "; " : "").append(own.trim());
			return s.toString();
		}
	}

	/**
	 * Matches right to left: selector i must match e. If i is 0 the match is done; otherwise the
	 * combinator stored on selector i decides where selector i-1 must match.
	 */
	private static boolean matches(CombinedSelector cs, int i, Element e) {
		Selector s = cs.get(i);
		if (!s.matches(e, CSSFactory.getElementMatcher(), CSSFactory.getDefaultMatchCondition()))
			return false;
		if (i == 0)
			return true;
		switch (s.getCombinator()) {
		case CHILD:
			// For a child combinator, the parent must be an element and must match.
			return e.getParentNode() instanceof Element && matches(cs, i - 1, (Element)e.getParentNode());
		case DESCENDANT:
			// For a descendant combinator, any element ancestor may match, and the walk stops at
			// the document node.
			for (Node p = e.getParentNode(); p instanceof Element; p = p.getParentNode())
				if (matches(cs, i - 1, (Element)p))
					return true;
			return false;
		default:
			// Any other combinator is treated as a sibling one. The adjacent combinator checks
			// only the nearest preceding element sibling, while the others accept any preceding
			// element sibling.
			boolean adjacent = s.getCombinator() == Selector.Combinator.ADJACENT;
			for (Node p = e.getPreviousSibling(); p != null; p = p.getPreviousSibling())
				if (p instanceof Element) {
					if (matches(cs, i - 1, (Element)p))
						return true;
					if (adjacent)
						return false;
				}
			return false;
		}
	}
}
