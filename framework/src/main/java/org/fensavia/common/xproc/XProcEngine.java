package org.fensavia.common.xproc;

import java.net.URL;
import java.util.List;
import java.util.Map;

import net.sf.saxon.s9api.XdmNode;

/** Runs XProc pipelines. */
public interface XProcEngine {

	/**
	 * Runs a pipeline.
	 *
	 * @param pipeline the XProc
	 * @param inputs the documents (URIs) for each input port
	 * @param options the value of each option
	 * @return the documents on each output port
	 * @throws XProcErrorException when the pipeline fails
	 */
	Map<String,List<XdmNode>> run(URL pipeline, Map<String,List<String>> inputs, Map<String,String> options)
		throws XProcErrorException;
}
