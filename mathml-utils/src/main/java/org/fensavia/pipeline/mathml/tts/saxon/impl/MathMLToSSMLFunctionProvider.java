/*
 * Offers Saxon one extension function that hands a MathML node to a bound TTSInputProcessor and
 * returns the child nodes of the SSML it gets back. Processors are gathered through
 * bindTTSInputProcessor. Each call of the function scans the list as it stands at that moment and
 * picks the processor of highest priority among those that accept application/mathml+xml. Any
 * failure in the conversion is rethrown as an XPathException.
 */
package org.fensavia.pipeline.mathml.tts.saxon.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;

import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.fensavia.pipeline.tts.TTSInputProcessor;

/**
 * {@code pf:mathml-to-ssml($math as node(), $lang as xs:string?) as node()*}: the SSML that reads the
 * MathML element, from the TTSInputProcessor of MathML with the highest priority.
 */
public class MathMLToSSMLFunctionProvider implements ExtensionFunctionProvider {

	/**
	 * Every processor bound so far, in binding order; because the priority test is strictly
	 * greater, the earliest bound of equally ranked processors wins.
	 */
	private final List<TTSInputProcessor> processors = new ArrayList<>();

	public void bindTTSInputProcessor(TTSInputProcessor p) {
		processors.add(p);
	}

	public Collection<ExtensionFunctionDefinition> getDefinitions() {
		// The context argument is not read by the other overload, so both give the same single
		// definition.
		return getDefinitions(null);
	}

	public Collection<ExtensionFunctionDefinition> getDefinitions(Collection<Object> context) {
		return Collections.singletonList(new ExtensionFunctionDefinition() {
			public StructuredQName getFunctionQName() {
				return new StructuredQName("pf", "http://www.fensavia.org/ns/pipeline/functions", "mathml-to-ssml");
			}
			public int getMinimumNumberOfArguments() {
				return 1;
			}
			public int getMaximumNumberOfArguments() {
				return 2;
			}
			public SequenceType[] getArgumentTypes() {
				return new SequenceType[]{SequenceType.SINGLE_NODE, SequenceType.OPTIONAL_STRING};
			}
			public SequenceType getResultType(SequenceType[] args) {
				return SequenceType.NODE_SEQUENCE;
			}
			public ExtensionFunctionCall makeCallExpression() {
				return new ExtensionFunctionCall() {
					public Sequence<?> call(XPathContext ctx, Sequence[] args) throws XPathException {
						// With one argument there is no args[1], and an empty second argument
						// gives a null head; both fall back to "en", while "fr-CA" would give the
						// locale fr_CA.
						Item lang = args.length > 1 ? args[1].head() : null;
						TTSInputProcessor best = null;
						for (TTSInputProcessor p : processors)
							if (p.supportsInputMediaType("application/mathml+xml") && (best == null || p.getPriority() > best.getPriority()))
								best = p;
						if (best == null)
							throw new XPathException("No MathML speech processor");
						try {
							XdmNode ssml = best.forInputMediaType("application/mathml+xml").toSSML(
								new XdmNode((NodeInfo)args[0].head()), Locale.forLanguageTag(lang == null ? "en" : lang.getStringValue()));
							// Only the children of the returned node are given back, so for a
							// document node the result is its top-level nodes rather than the
							// document itself.
							return SequenceExtent.makeSequenceExtent(ssml.getUnderlyingNode().iterateAxis(AxisInfo.CHILD));
						} catch (Exception e) {
							throw new XPathException("pf:mathml-to-ssml: " + e.getMessage(), e);
						}
					}
				};
			}
		});
	}
}
