/*
 * Defines the Saxon extension function pf:image-dimensions, which takes one string and returns
 * zero or more integers. Each call opens the string as a URL and lets ImageIO choose the first
 * reader that recognises the stream. It returns the first image's width followed by its height.
 * Any exception along the way yields the empty sequence rather than an error.
 */
package org.fensavia.pipeline.image.saxon.impl;

import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.Int64Value;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;

/**
 * {@code pf:image-dimensions($href as xs:string) as xs:integer*}: the width and height in pixels of the
 * image at href (PNG, JPEG, GIF, BMP), or nothing when it can not be read.
 */
public class ImageDimensions extends ExtensionFunctionDefinition {

	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("pf", "http://www.fensavia.org/ns/pipeline/functions", "image-dimensions");
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] args) {
		return SequenceType.makeSequenceType(net.sf.saxon.type.BuiltInAtomicType.INTEGER, net.sf.saxon.expr.StaticProperty.ALLOWS_ZERO_OR_MORE);
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return new ExtensionFunctionCall() {
			@Override
			public Sequence<?> call(XPathContext context, Sequence[] args) {
				// Try-with-resources closes the image stream on every path. A malformed URL or an
				// unreachable resource throws here and ends in the empty sequence below.
				try (ImageInputStream in = ImageIO.createImageInputStream(new URL(args[0].head().getStringValue()).openStream())) {
					Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
					if (in != null && readers.hasNext()) {
						ImageReader r = readers.next();
						r.setInput(in);
						// Index 0 is the first image in the file, so a 640 by 480 image gives the
						// sequence (640, 480), width first.
						return new SequenceExtent(new Int64Value[] { Int64Value.makeIntegerValue(r.getWidth(0)),
						                                             Int64Value.makeIntegerValue(r.getHeight(0)) });
					}
				} catch (Exception e) {
				}
				// This is also reached when no reader recognises the stream.
				return EmptySequence.getInstance();
			}
		};
	}
}
