package org.fensavia.pipeline.tts.config.impl;

import java.util.Map;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code px:get-tts-annotations}: the speech annotations of the configuration (setting tts.config)
 * for the content type: its {@code tts:annotations type="..."} elements, whose
 * {@code tts:annotation element="NAME" before="TEXT" after="TEXT"} children say what to speak
 * before and after the elements of that name.
 */
public class GetAnnotationsProvider implements XProcStepProvider {

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new GetLexiconsProvider.ConfigStep(runtime, step) {
			public void run() throws SaxonApiException {
				super.run();
				XdmNode config = config();
				if (config != null)
					for (XdmItem a : select(config, "/*/*:annotations[namespace-uri() = 'http://www.fensavia.org/ns/pipeline/tts']"))
						if (getOption(new QName("content-type"), "application/xhtml+xml").equals(((XdmNode)a).getAttributeValue(new QName("type"))))
							writeDocument((XdmNode)a);
			}
		};
	}
}
