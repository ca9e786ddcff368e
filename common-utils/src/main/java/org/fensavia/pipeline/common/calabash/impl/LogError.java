/*
 * Provides an XProc step that logs every error element of the documents on its error port and then
 * copies the source documents to the result unchanged. The severity option picks the logger level.
 */
package org.fensavia.pipeline.common.calabash.impl;

import java.util.Map;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.io.WritablePipe;
import com.xmlcalabash.library.DefaultStep;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code px:log-error}: logs each error of the {@code error} document (a {@code c:errors}, as a
 * {@code p:catch} gets it) at level {@code severity}, and passes {@code source} on.
 */
public class LogError implements XProcStepProvider {

	private static final Logger log = LoggerFactory.getLogger(LogError.class);

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	static class Step extends DefaultStep implements XProcStep {

		private ReadablePipe source;
		private ReadablePipe error;
		private WritablePipe result;

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		@Override
		public void setInput(String port, ReadablePipe pipe) {
			// Any port that is not named "error" is taken as the source port.
			if ("error".equals(port))
				error = pipe;
			else
				source = pipe;
		}

		@Override
		public void setOutput(String port, WritablePipe pipe) {
			result = pipe;
		}

		@Override
		public void reset() {
			// Expects setInput and setOutput to have supplied all three pipes beforehand.
			source.resetReader();
			error.resetReader();
			result.resetWriter();
		}

		@Override
		public void run() throws SaxonApiException {
			super.run();
			String severity = getOption(new QName("severity"), "ERROR");
			// All error documents are logged before any source document is passed on.
			while (error.moreDocuments())
				log(error.read(), severity);
			while (source.moreDocuments())
				result.write(source.read());
		}

		private static void log(XdmNode node, String severity) {
			// Descendant-or-self matches both a c:errors root and a lone error element. Any
			// element whose local name is "error" counts, whatever its namespace.
			XdmSequenceIterator i = node.axisIterator(net.sf.saxon.s9api.Axis.DESCENDANT_OR_SELF);
			while (i.hasNext()) {
				XdmNode n = (XdmNode)i.next();
				// Nodes without a name, such as text and the document node, are skipped.
				if (n.getNodeName() == null || !"error".equals(n.getNodeName().getLocalName()))
					continue;
				String code = n.getAttributeValue(new QName("code"));
				// For example, code "err:XD0001" with text " oops " logs "err:XD0001: oops".
				// Without a code attribute only the trimmed text is logged.
				String text = (code == null ? "" : code + ": ") + n.getStringValue().trim();
				// The match is case-sensitive, so any other value, including lower-case "warn",
				// logs at error level.
				switch (severity) {
				case "WARN": log.warn(text); break;
				case "INFO": log.info(text); break;
				case "DEBUG": log.debug(text); break;
				default: log.error(text);
				}
			}
		}
	}
}
