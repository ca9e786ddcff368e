/*
 * Answers a c:result holding the href option, resolved against the step's base URI and passed
 * through normalize.
 */
package org.fensavia.pipeline.file.calabash.impl;

import java.net.URI;
import java.util.Map;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code pxi:normalize-uri}: {@code href}, resolved against the step, with "." and ".."
 * segments removed and {@code file:///} written {@code file:/}.
 */
public class NormalizeURIProvider implements XProcStepProvider {

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new FileStep(runtime, step) {
			@Override
			public void run() throws SaxonApiException {
				super.run();
				writeResult(normalize(uriOption("href")));
			}
		};
	}

	static String normalize(URI uri) {
		String s = uri.normalize().toString();
		return s.startsWith("file:///") ? "file:/" + s.substring(8) : s;
	}
}
