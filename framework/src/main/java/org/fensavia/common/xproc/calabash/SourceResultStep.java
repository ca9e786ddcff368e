/*
 * A base for Java steps that have at most one input port and one output port. Calabash hands over
 * the pipes, and the last pipe set for any port name is kept.
 */
package org.fensavia.common.xproc.calabash;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.io.WritablePipe;
import com.xmlcalabash.library.DefaultStep;
import com.xmlcalabash.runtime.XAtomicStep;

/** A Java step with one input port (none is fine) and one output port. */
public abstract class SourceResultStep extends DefaultStep implements XProcStep {

	protected ReadablePipe source = null;
	protected WritablePipe result = null;

	protected SourceResultStep(XProcRuntime runtime, XAtomicStep step) {
		super(runtime, step);
	}

	@Override
	public void setInput(String port, ReadablePipe pipe) {
		source = pipe;
	}

	@Override
	public void setOutput(String port, WritablePipe pipe) {
		result = pipe;
	}

	@Override
	public void reset() {
		// Without an input port, source stays null and only the output is reset. This means result
		// must have been set before reset is called.
		if (source != null)
			source.resetReader();
		result.resetWriter();
	}
}
