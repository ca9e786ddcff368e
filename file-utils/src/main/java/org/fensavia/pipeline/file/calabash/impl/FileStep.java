package org.fensavia.pipeline.file.calabash.impl;

import java.net.URI;

import com.xmlcalabash.core.XProcConstants;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.xproc.calabash.SourceResultStep;

/** What the file steps share: a source and a result port, and a {@code c:result} to answer with. */
abstract class FileStep extends SourceResultStep {

	FileStep(XProcRuntime runtime, XAtomicStep step) {
		super(runtime, step);
	}

	/** The URI of option {@code name}, resolved against the base URI of the step. */
	protected URI uriOption(String name) {
		String href = getOption(new QName(name)).getString();
		return step.getNode().getBaseURI().resolve(href);
	}

	/** Writes {@code <c:result a="v" ...>text</c:result>}. */
	protected void writeResult(String text, String... attributes) {
		TreeWriter tree = new TreeWriter(runtime);
		tree.startDocument(step.getNode().getBaseURI());
		tree.addStartElement(XProcConstants.c_result);
		for (int i = 0; i + 1 < attributes.length; i += 2)
			if (attributes[i + 1] != null)
				tree.addAttribute(new QName(attributes[i]), attributes[i + 1]);
		tree.startContent();
		if (text != null)
			tree.addText(text);
		tree.addEndElement();
		tree.endDocument();
		result.write(tree.getResult());
	}

	protected void write(XdmNode doc) {
		result.write(doc);
	}
}
