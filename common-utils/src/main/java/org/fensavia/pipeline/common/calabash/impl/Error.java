/*
 * Provides an XProc step that always fails. run builds a message and an error QName from the
 * step's options and throws them as an XProcException, so the step never writes output. Its port
 * and reset methods do nothing.
 */
package org.fensavia.pipeline.common.calabash.impl;

import java.util.Map;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.io.WritablePipe;
import com.xmlcalabash.library.DefaultStep;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code pxi:error}: ends the run with the error {@code code} (a local name in the namespace
 * {@code code-namespace}) and {@code message}, in which {@code $1} ... {@code $9} are replaced by
 * the options {@code param1} ... {@code param9}.
 */
public class Error implements XProcStepProvider {

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	static class Step extends DefaultStep implements XProcStep {

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		/**
		 * The step has no inputs or outputs to keep, so the pipes it is given are dropped.
		 */
		@Override
		public void setInput(String port, ReadablePipe pipe) {
		}

		@Override
		public void setOutput(String port, WritablePipe pipe) {
		}

		@Override
		public void reset() {
		}

		@Override
		public void run() throws SaxonApiException {
			super.run();
			String message = getOption(new QName("message"), "");
			// Replacement runs from 1 to 9 over the changing string, and a missing param becomes
			// empty. For example, "bad $1" with param1 "x" gives "bad x". A param1 value
			// containing "$2" is itself replaced in the next round.
			for (int i = 1; i <= 9; i++)
				message = message.replace("$" + i, getOption(new QName("param" + i), ""));
			// When the options are missing, the code defaults to px:ERROR in the pipeline XProc
			// namespace.
			QName code = new QName(getOption(new QName("code-prefix"), "px"),
			                       getOption(new QName("code-namespace"), "http://www.fensavia.org/ns/pipeline/xproc"),
			                       getOption(new QName("code"), "ERROR"));
			throw new XProcException(code, step.getNode(), message);
		}
	}
}
