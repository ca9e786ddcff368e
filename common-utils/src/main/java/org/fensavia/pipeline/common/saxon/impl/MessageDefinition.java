/*
 * Defines the XPath extension function pf:message. It takes a message and an optional sequence of
 * strings, fills each {} placeholder from left to right, logs the result at info level and returns
 * the empty sequence.
 */
package org.fensavia.pipeline.common.saxon.impl;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.SequenceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code pf:message($message as xs:string, $params as xs:string*)}: logs the message, with each
 * {@code {}} replaced by the next parameter, at level INFO; returns nothing.
 */
public class MessageDefinition extends ExtensionFunctionDefinition {

	/**
	 * The logger is named "message", not after the class, so these messages can be routed apart
	 * from the rest.
	 */
	private static final Logger logger = LoggerFactory.getLogger("message");

	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("pf", ErrorDefinition.PF, "message");
	}

	@Override
	public int getMinimumNumberOfArguments() {
		// With a minimum of 1, the second argument may be left out.
		return 1;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING, SequenceType.STRING_SEQUENCE };
	}

	@Override
	public SequenceType getResultType(SequenceType[] args) {
		return SequenceType.EMPTY_SEQUENCE;
	}

	@Override
	public boolean hasSideEffects() {
		return true;
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return new ExtensionFunctionCall() {
			@Override
			public Sequence<?> call(XPathContext context, Sequence[] args) throws XPathException {
				String message = args[0].head().getStringValue();
				// Only a two-argument call has a parameter sequence to read.
				if (args.length > 1) {
					SequenceIterator<?> params = args[1].iterate();
					// Each parameter fills the first {} still left. Spare parameters are ignored,
					// and spare {} stay as literal text. For example, "{} of {}" with ("3", "7")
					// gives "3 of 7", but with ("3") gives "3 of {}". A parameter value that
					// contains {} is filled by the next parameter.
					for (Item p; (p = params.next()) != null;) {
						int at = message.indexOf("{}");
						if (at < 0)
							break;
						message = message.substring(0, at) + p.getStringValue() + message.substring(at + 2);
					}
				}
				logger.info(message);
				return EmptySequence.getInstance();
			}
		};
	}
}
