/*
 * Copies an HTML document and wraps each sentence in a span. node walks the tree: it copies block
 * elements and gathers each stretch of inline content between them into a run. sentences joins the
 * run's text, asks a LexService for sentence offsets and passes each text fragment or inline node
 * to piece. piece opens and closes spans as the offsets pass the end of the current sentence. Step
 * keeps state across these calls: the ids already used, the counter n, the prefix, and groupEnd,
 * the offset where the open span may close.
 */
package org.fensavia.pipeline.html.breakdetect.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.pipeline.nlp.lexing.LexService;

/**
 * {@code px:html-break-detect}: wraps each sentence of an HTML document in a
 * {@code <span class="sentence" id="PREFIXN">}, with PREFIX the option id-prefix. The text of a block is split by the best LexService
 * for its language; an inline element is never cut: a sentence that ends inside one goes on to
 * its end.
 */
public class HtmlBreakDetectProvider implements XProcStepProvider {

	static final String XHTML = "http://www.w3.org/1999/xhtml";
	/**
	 * XHTML elements named here stay inside a run and are never split. Any other XHTML element
	 * ends the run, and so does a sentence; elements in other namespaces are treated as inline.
	 */
	static final Set<String> INLINE = new HashSet<>(Arrays.asList(
		"a", "abbr", "b", "bdi", "bdo", "br", "cite", "code", "data", "del", "dfn", "em", "i", "img", "ins",
		"kbd", "mark", "q", "ruby", "s", "samp", "small", "span", "strong", "sub", "sup", "time", "u", "var", "wbr"));
	/**
	 * These elements are copied whole, with no sentence spans inside them.
	 */
	static final Set<String> SKIP = new HashSet<>(Arrays.asList("head", "script", "style"));
	static final QName LANG = new QName("lang"), XML_LANG = new QName("xml", "http://www.w3.org/XML/1998/namespace", "lang"),
		ID = new QName("id");

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	static class Step extends SourceResultStep {
		private final Set<String> ids = new HashSet<>();
		private int n = 0;
		private String prefix;

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		public void run() throws SaxonApiException {
			super.run();
			XdmNode doc = source.read();
			// The prefix defaults to "s", which gives the ids s1, s2 and so on.
			prefix = getOption(new QName("id-prefix"), "s");
			// The state is reset at the start of each run, so ids and numbering never carry over
			// from an earlier document.
			ids.clear();
			n = 0;
			// Every id already in the document is collected first, so no generated id can clash
			// with one.
			for (XdmItem i : doc.select(net.sf.saxon.s9api.streams.Steps.descendant().then(
					net.sf.saxon.s9api.streams.Steps.attribute("id"))).asList())
				ids.add(i.getStringValue());
			TreeWriter t = new TreeWriter(runtime);
			t.startDocument(doc.getBaseURI());
			for (XdmNode c : children(doc))
				node(c, t, Locale.ROOT);
			t.endDocument();
			result.write(t.getResult());
		}

		private void node(XdmNode e, TreeWriter t, Locale lang) {
			// Comments, text and skipped elements reached here are copied unchanged.
			if (e.getNodeKind() != XdmNodeKind.ELEMENT || SKIP.contains(e.getNodeName().getLocalName())) {
				t.addSubtree(e);
				return;
			}
			// xml:lang takes precedence over lang; with neither, the parent's locale is inherited.
			String l = e.getAttributeValue(XML_LANG) != null ? e.getAttributeValue(XML_LANG) : e.getAttributeValue(LANG);
			if (l != null)
				lang = Locale.forLanguageTag(l);
			t.addStartElement(e);
			t.addAttributes(e);
			t.startContent();
			List<XdmNode> run = new ArrayList<>();
			// A block child first flushes the run before it and is then handled on its own, so a
			// sentence never crosses a block boundary.
			for (XdmNode c : children(e))
				if (c.getNodeKind() == XdmNodeKind.ELEMENT && XHTML.equals(c.getNodeName().getNamespaceURI())
				    && !INLINE.contains(c.getNodeName().getLocalName())) {
					sentences(run, t, lang);
					node(c, t, lang);
				} else
					run.add(c);
			sentences(run, t, lang);
			t.addEndElement();
		}

		/** Writes a run of inline content, its sentences wrapped. */
		private void sentences(List<XdmNode> run, TreeWriter t, Locale lang) {
			StringBuilder text = new StringBuilder();
			for (XdmNode c : run)
				text.append(value(c));
			List<int[]> sentences;
			try {
				// Each pair from the lexer is used as a start and an end offset into text, the
				// joined text of the whole run.
				sentences = LexService.best(lang).newToken().sentences(text.toString(), lang);
			} catch (LexService.LexerInitException e) {
				throw new XProcException(step.getNode(), e.getMessage(), e);
			}
			// All sentence starts and ends, sorted, give the offsets where a text node must be
			// split.
			TreeSet<Integer> cuts = new TreeSet<>();
			for (int[] s : sentences) {
				cuts.add(s[0]);
				cuts.add(s[1]);
			}
			int a = 0;
			for (XdmNode c : run) {
				String v = value(c);
				if (c.getNodeKind() == XdmNodeKind.TEXT) {
					int pa = a;
					// Only cuts strictly inside the node apply. For a text node at 10 of length 20
					// with cuts {0,15,30}, only 15 applies, giving pieces [10,15) and [15,30). An
					// inline node is never cut and is written whole, starting at a.
					for (int cut : cuts.subSet(a, false, a + v.length(), false)) {
						piece(text.substring(pa, cut), pa, null, sentences, t);
						pa = cut;
					}
					piece(text.substring(pa, a + v.length()), pa, null, sentences, t);
				} else
					piece(v, a, c, sentences, t);
				a += v.length();
			}
			// A span still open at the end of the run is closed here, and groupEnd is reset so the
			// next run starts with no span open.
			if (groupEnd >= 0)
				t.addEndElement();
			groupEnd = -1;
			run.clear();
		}

		/**
		 * The value -1 means no span is open. Otherwise it is the offset in the run's text from
		 * which the next piece with text starts a new span.
		 */
		private int groupEnd = -1;

		/** Writes a piece of a run (text, or the inline node), in the sentence where its text starts. */
		private void piece(String v, int a, XdmNode node, List<int[]> sentences, TreeWriter t) {
			// A piece of only whitespace opens no span; it goes into the span already open, or
			// stays outside one.
			int f = firstNonSpace(v);
			if (groupEnd >= 0 && (f >= 0 ? a + f : a) >= groupEnd) {
				t.addEndElement();
				groupEnd = -1;
			}
			if (f >= 0 && groupEnd < 0) {
				String id;
				// Numbers already taken are skipped: if the document has s1, the first generated
				// id is s2.
				do id = prefix + ++n; while (!ids.add(id));
				t.addStartElement(new QName(XHTML, "span"));
				t.addAttribute(new QName("class"), "sentence");
				t.addAttribute(ID, id);
				t.startContent();
			}
			if (f >= 0) {
				// The open span stretches to the end of this piece's trimmed text, then to the end
				// of each sentence that starts before it, in list order. For example, an em from 5
				// to 40 with the sentences [0,20) and [20,50) gives 40, then 50, so the span runs
				// to 50.
				groupEnd = Math.max(groupEnd, a + v.replaceAll("\\s+$", "").length());
				for (int[] s : sentences)
					if (s[0] < groupEnd)
						groupEnd = Math.max(groupEnd, s[1]);
			}
			if (node == null)
				t.addText(v);
			else
				t.addSubtree(node);
		}

		private static String value(XdmNode c) {
			// Comments and processing instructions add no text, so they do not shift the offsets.
			return c.getNodeKind() == XdmNodeKind.ELEMENT || c.getNodeKind() == XdmNodeKind.TEXT ? c.getStringValue() : "";
		}

		private static int firstNonSpace(String s) {
			for (int i = 0; i < s.length(); i++)
				if (!Character.isWhitespace(s.charAt(i)))
					return i;
			return -1;
		}

		private static List<XdmNode> children(XdmNode n) {
			List<XdmNode> l = new ArrayList<>();
			n.axisIterator(Axis.CHILD).forEachRemaining(c -> l.add(c));
			return l;
		}
	}
}
