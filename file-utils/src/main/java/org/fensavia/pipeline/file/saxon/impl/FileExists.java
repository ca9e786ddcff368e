/*
 * Defines the XPath extension function pf:file-exists, which turns its one string argument into a
 * File through file and answers whether that file or folder exists. The static file method and the
 * PF namespace are also used by Expand83.
 */
package org.fensavia.pipeline.file.saxon.impl;

import java.io.File;
import java.net.URI;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;

/** {@code pf:file-exists($href as xs:string) as xs:boolean}: whether the file or folder exists. */
public class FileExists extends ExtensionFunctionDefinition {

	/**
	 * Namespace of the pf prefix, used by this function and by pf:file-expand83.
	 */
	static final String PF = "http://www.fensavia.org/ns/pipeline/functions";

	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("pf", PF, "file-exists");
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] args) {
		return SequenceType.SINGLE_BOOLEAN;
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return new ExtensionFunctionCall() {
			@Override
			public Sequence<?> call(XPathContext context, Sequence[] args) throws XPathException {
				return BooleanValue.get(file(args[0].head().getStringValue()).exists());
			}
		};
	}

	static File file(String href) throws XPathException {
		try {
			URI uri = new URI(href);
			return uri.isAbsolute() ? new File(uri) : new File(href);
		} catch (Exception e) {
			throw new XPathException("Not a file URI: " + href);
		}
	}
}
