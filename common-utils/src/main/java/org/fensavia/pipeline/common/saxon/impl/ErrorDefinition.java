/*
 * Defines the XPath extension function pf:error, which never returns. The call throws an
 * XPathException whose message is the second argument and whose error code is the first argument
 * as a local name in the px namespace.
 */
package org.fensavia.pipeline.common.saxon.impl;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

/**
 * {@code pf:error($code as xs:string, $message as xs:string)}: ends the evaluation with the error
 * {@code px:$code}.
 */
public class ErrorDefinition extends ExtensionFunctionDefinition {

	/**
	 * These namespace constants are shared with MessageDefinition.
	 */
	static final String PF = "http://www.fensavia.org/ns/pipeline/functions";
	static final String PX = "http://www.fensavia.org/ns/pipeline/xproc";

	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("pf", PF, "error");
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING, SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] args) {
		return SequenceType.EMPTY_SEQUENCE;
	}

	/**
	 * Marked as having side effects so that Saxon does not treat the call as a pure function it
	 * may move or drop.
	 */
	@Override
	public boolean hasSideEffects() {
		return true;
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return new ExtensionFunctionCall() {
			@Override
			public Sequence<?> call(XPathContext context, Sequence[] args) throws XPathException {
				// For example, pf:error('E01', 'bad input') raises px:E01 with the message "bad
				// input". The argument types ensure that each argument holds exactly one string.
				XPathException e = new XPathException(args[1].head().getStringValue());
				e.setErrorCodeQName(new StructuredQName("px", PX, args[0].head().getStringValue()));
				throw e;
			}
		};
	}
}
