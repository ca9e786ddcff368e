package org.fensavia.pipeline.css.calabash.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.io.WritablePipe;
import com.xmlcalabash.library.DefaultStep;
import com.xmlcalabash.runtime.XAtomicStep;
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
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.pipeline.css.Medium;
import org.fensavia.pipeline.css.UserAgentStylesheet;
import org.fensavia.pipeline.css.UserAgentStylesheetRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * {@code px:css-cascade}: gives each element a style attribute with the declarations that the user
 * agent stylesheets for the content type and medium, then the user stylesheet, set on it (the
 * winner per property by importance, origin, specificity and order; the element's own style last).
 */
public class CssCascadeStep implements XProcStepProvider, ServiceWithProperties {

	private static final QName STYLE = new QName("style");

	public Map spi_getProperties() {
		return Map.of("type", "{http://www.fensavia.org/ns/pipeline/xproc}css-cascade");
	}

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	/** A rule set of the cascade with its origin (0 user agent, 1 user) and place. */
	private static class Rule {
		final RuleSet rules;
		final int origin, order;
		Rule(RuleSet rules, int origin, int order) {
			this.rules = rules;
			this.origin = origin;
			this.order = order;
		}
	}

	private static class Step extends DefaultStep implements XProcStep {

		private ReadablePipe source;
		private WritablePipe result;
		private final List<Rule> rules = new ArrayList<>();

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		public void setInput(String port, ReadablePipe pipe) {
			source = pipe;
		}

		public void setOutput(String port, WritablePipe pipe) {
			result = pipe;
		}

		public void reset() {
			source.resetReader();
			result.resetWriter();
		}

		public void run() {
			try {
				super.run();
				XdmNode doc = source.read();
				Medium medium = Medium.parse(getOption(new QName("medium"), "embossed"));
				rules.clear();
				for (UserAgentStylesheet s : UserAgentStylesheetRegistry.get(getOption(new QName("content-type"), "application/xhtml+xml"), medium))
					add(CSSFactory.parse(s.getURL(), "UTF-8"), 0, medium);
				String user = getOption(new QName("user-stylesheet"), "");
				if (!user.isEmpty())
					add(CSSFactory.parse(new URL(step.getNode().getBaseURI().toURL(), user), "UTF-8"), 1, medium);
				TreeWriter w = new TreeWriter(runtime);
				w.startDocument(doc.getBaseURI());
				copy(doc, w);
				w.endDocument();
				result.write(w.getResult());
			} catch (XProcException e) {
				throw e;
			} catch (Exception e) {
				throw new XProcException(step.getNode(), "CSS cascade failed: " + e.getMessage(), e);
			}
		}

		private void add(StyleSheet sheet, int origin, Medium medium) {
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

		private void copy(XdmNode parent, TreeWriter w) {
			for (XdmSequenceIterator<XdmNode> i = parent.axisIterator(Axis.CHILD); i.hasNext();) {
				XdmNode n = i.next();
				if (n.getNodeKind() != XdmNodeKind.ELEMENT) {
					w.addSubtree(n);
					continue;
				}
				w.addStartElement(n);
				for (XdmSequenceIterator<XdmNode> a = n.axisIterator(Axis.ATTRIBUTE); a.hasNext();) {
					XdmNode att = a.next();
					if (!att.getNodeName().equals(STYLE))
						w.addAttribute(att);
				}
				String style = style((Element)NodeOverNodeInfo.wrap(n.getUnderlyingNode()), n.getAttributeValue(STYLE));
				if (!style.isEmpty())
					w.addAttribute(STYLE, style);
				w.startContent();
				copy(n, w);
				w.addEndElement();
			}
		}

		private String style(Element e, String own) {
			List<Object[]> found = new ArrayList<>();
			for (Rule r : rules)
				for (CombinedSelector cs : r.rules.getSelectors())
					if (cs.getPseudoElementType() == null && matches(cs, cs.size() - 1, e)) {
						for (Declaration d : r.rules)
							found.add(new Object[]{ d, (d.isImportant() ? 2 : 0) + r.origin, cs.computeSpecificity(), r.order });
						break;
					}
			found.sort((a, b) -> (int)a[1] != (int)b[1] ? (int)a[1] - (int)b[1]
			                     : ((CombinedSelector.Specificity)a[2]).compareTo((CombinedSelector.Specificity)b[2]) != 0
			                       ? ((CombinedSelector.Specificity)a[2]).compareTo((CombinedSelector.Specificity)b[2])
			                       : (int)a[3] - (int)b[3]);
			Map<String,String> values = new LinkedHashMap<>();
			for (Object[] f : found) {
				StringBuilder v = new StringBuilder();
				for (Term<?> t : (Declaration)f[0])
					v.append(t);
				values.put(((Declaration)f[0]).getProperty(), v.toString());
			}
			StringBuilder s = new StringBuilder();
			values.forEach((p, v) -> s.append(s.length() > 0 ? "; " : "").append(p).append(": ").append(v));
			if (own != null && !own.trim().isEmpty())
				s.append(s.length() > 0 ? "; " : "").append(own.trim());
			return s.toString();
		}

		private static boolean matches(CombinedSelector cs, int i, Element e) {
			Selector s = cs.get(i);
			if (!s.matches(e, CSSFactory.getElementMatcher(), CSSFactory.getDefaultMatchCondition()))
				return false;
			if (i == 0)
				return true;
			switch (s.getCombinator()) {
			case CHILD:
				return e.getParentNode() instanceof Element && matches(cs, i - 1, (Element)e.getParentNode());
			case DESCENDANT:
				for (Node p = e.getParentNode(); p instanceof Element; p = p.getParentNode())
					if (matches(cs, i - 1, (Element)p))
						return true;
				return false;
			default:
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
}
