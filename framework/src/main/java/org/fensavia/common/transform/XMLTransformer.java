package org.fensavia.common.transform;

import java.util.Map;

import net.sf.saxon.s9api.XdmNode;

/** Turns an XML document into another. */
public interface XMLTransformer {
	XdmNode transform(XdmNode source, Map<String,String> parameters);
}
