/*
 * Replaces or removes the XML declaration of the stored file href. Prolog.rewrite hands the text
 * before the root element to the lambda, which strips any existing declaration. Unless the option
 * is empty, the lambda then prepends the new one; the step answers a c:result with the file's URI.
 */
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
 * {@code px:set-xml-declaration}: puts the XML declaration {@code xml-declaration} (such as
 * {@code <?xml version="1.0" encoding="UTF-8"?>}; empty to remove it) in the stored file
 * {@code href}.
 */
public class SetXmlDeclarationProvider implements XProcStepProvider {

	/**
	 * Anchored at the start, so it matches only a declaration preceded by nothing but whitespace;
	 * it also takes the whitespace that follows. The [^?]* part ends the match at the first '?'.
	 */
	static final Pattern DECLARATION = Pattern.compile("^\\s*<\\?xml\\s[^?]*\\?>\\s*");

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new FileStep(runtime, step) {
			@Override
			public void run() throws SaxonApiException {
				super.run();
				String declaration = getOption(new QName("xml-declaration"), "");
				writeResult(Prolog.rewrite(this, uriOption("href"), prolog -> {
					String p = DECLARATION.matcher(prolog).replaceFirst("");
					// For example, the prolog "<?xml version=\"1.0\"?>\n<!DOCTYPE html>\n" becomes
					// the new declaration, a newline, then "<!DOCTYPE html>\n".
					return declaration.isEmpty() ? p : declaration + "\n" + p;
				}));
			}
		};
	}
}
