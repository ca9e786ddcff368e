package org.fensavia.common.xproc.calabash;

import java.util.Map;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import org.fensavia.common.xproc.XProcMonitor;

/**
 * Creates the Java step of one step type: the engine asks the provider whose {@code type}
 * property ({@code {namespace}local-name}) is the type of the step.
 */
public interface XProcStepProvider {

	XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties);
}
