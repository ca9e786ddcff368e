package org.fensavia.common.xml;

import java.io.InputStream;
import java.net.URI;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XdmNode;

/** Turns a document of a non-XML content type (HTML, say) into a tree, for {@code px:load}. */
public interface DocumentBuilder {

	boolean supportsContentType(String contentType);

	XdmNode build(InputStream in, URI baseURI, String contentType, Processor processor) throws Exception;
}
