/*
 * Copies the source document into a new tree and gives an id of the form sync-N to each element
 * that lacks one, is named book or lies inside a book element, and has a non-blank text child of
 * its own. run() first collects every existing id value, then copy() walks the children
 * recursively and carries the book flag downwards. Each new id is checked against that set, so it
 * never repeats an id already in the document. The set and counter are reset at the start of each
 * run.
 */
package org.fensavia.pipeline.dtbook_to_ebraille.calabash.impl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code pxi:dtbook-insert-sync-points}: gives each element of the DTBook's book that holds text of
 * its own and has no id an id (sync-N), so that the braille content documents made from it keep a
 * point to synchronise with the print book at every block of text.
 */
public class DTBookInsertSyncPointsStep extends SourceResultStep {

	public static class Provider implements XProcStepProvider {
		public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
			return new DTBookInsertSyncPointsStep(runtime, step);
		}
	}

	/**
	 * Unnamespaced id attribute; the same name is used to test for an existing id and to write the
	 * new one.
	 */
	private static final QName ID = new QName("id");
	/**
	 * Every id value in use, both from the source and generated; a failed add marks a clash.
	 */
	private final Set<String> ids = new HashSet<>();
	/**
	 * Last number tried, shared across the whole walk, so numbers rise in document order.
	 */
	private int count;

	private DTBookInsertSyncPointsStep(XProcRuntime runtime, XAtomicStep step) {
		super(runtime, step);
	}

	public void run() throws SaxonApiException {
		super.run();
		XdmNode doc = source.read();
		ids.clear();
		count = 0;
		// Only id attributes with no namespace match //@id, so only those can push generated
		// numbers aside.
		for (net.sf.saxon.s9api.XdmItem id : runtime.getProcessor().newXPathCompiler().evaluate("//@id", doc))
			ids.add(id.getStringValue());
		TreeWriter w = new TreeWriter(runtime);
		w.startDocument(doc.getBaseURI());
		// The walk starts outside any book, so elements before or beside a book element are copied
		// unchanged.
		copy(doc, w, false);
		w.endDocument();
		result.write(w.getResult());
	}

	private void copy(XdmNode parent, TreeWriter w, boolean inBook) {
		for (XdmSequenceIterator<XdmNode> i = parent.axisIterator(Axis.CHILD); i.hasNext();) {
			XdmNode n = i.next();
			if (n.getNodeKind() != XdmNodeKind.ELEMENT) {
				w.addSubtree(n);
				continue;
			}
			// Once an element named book is seen, it and all its descendant elements count as in
			// the book, whatever their namespace.
			boolean book = inBook || "book".equals(n.getNodeName().getLocalName());
			w.addStartElement(n);
			w.addAttributes(n);
			if (book && n.getAttributeValue(ID) == null && hasText(n)) {
				// Skips numbers already taken: if the source has sync-1, count goes 1 (clash),
				// then 2, giving sync-2.
				String id;
				do
					id = "sync-" + ++count;
				while (!ids.add(id));
				w.addAttribute(ID, id);
			}
			// Content may only start after every attribute, including the generated id, has been
			// written.
			w.startContent();
			copy(n, w, book);
			w.addEndElement();
		}
	}

	/**
	 * Looks only at direct text children, so <level1><p>Text</p></level1> gives p an id but not
	 * level1.
	 */
	private static boolean hasText(XdmNode e) {
		for (XdmSequenceIterator<XdmNode> i = e.axisIterator(Axis.CHILD); i.hasNext();) {
			XdmNode c = i.next();
			if (c.getNodeKind() == XdmNodeKind.TEXT && !c.getStringValue().trim().isEmpty())
				return true;
		}
		return false;
	}
}
