package org.fensavia.pipeline.file.calabash.impl;

import java.util.Map;
import java.util.regex.Pattern;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code px:set-doctype}: puts the document type declaration {@code doctype} (such as
 * {@code <!DOCTYPE html>}; empty to remove it) in the stored XML file {@code href}.
 */
public class SetDoctypeProvider implements XProcStepProvider {

	static final Pattern DOCTYPE = Pattern.compile("<!DOCTYPE(\\s+[^\\[>]*(\\[.*?\\])?)?\\s*>\\s*", Pattern.DOTALL);

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new FileStep(runtime, step) {
			@Override
			public void run() throws SaxonApiException {
				super.run();
				String doctype = getOption(new QName("doctype"), "");
				writeResult(Prolog.rewrite(this, uriOption("href"), prolog -> {
					String p = DOCTYPE.matcher(prolog).replaceFirst("");
					return doctype.isEmpty() ? p : p + (p.isEmpty() || p.endsWith("\n") ? "" : "\n") + doctype + "\n";
				}));
			}
		};
	}
}
