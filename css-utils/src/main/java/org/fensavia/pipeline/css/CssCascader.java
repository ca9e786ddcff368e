package org.fensavia.pipeline.css;

import javax.xml.namespace.QName;
import javax.xml.transform.URIResolver;

import org.fensavia.common.transform.XMLTransformer;

/**
 * Styles the elements of a document for a medium: its transformer gives each element a style
 * attribute with the declarations that win the cascade.
 */
public interface CssCascader {
	boolean supportsMedium(Medium medium);
	XMLTransformer newInstance(Medium medium, String baseURI, URIResolver uriResolver, CssPreProcessor preProcessor,
	                           XsltProcessor xsltProcessor, QName transformation, boolean includePreTranslationPass);
}
