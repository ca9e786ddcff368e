/*
 * Exposes an XProc step provider for the audio-rearrange step type and forwards step creation to
 * an AudioRearrangeStep.Provider. During construction it looks up AudioServices through the common
 * ServiceLoader and injects the first one into that provider. If the constructor completes, that
 * provider has its services set.
 */
package org.fensavia.pipeline.audio.calabash.impl;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioRearrangeStep_Provider_SPI implements org.fensavia.common.spi.ServiceWithProperties, org.fensavia.common.xproc.calabash.XProcStepProvider {
	private static final Logger spi_log = LoggerFactory.getLogger(org.fensavia.pipeline.audio.calabash.impl.AudioRearrangeStep_Provider_SPI.class);
	
	public AudioRearrangeStep_Provider_SPI() {
		spi_log.trace("Creating AudioRearrangeStep.Provider");
		spi_props = new java.util.HashMap();
		spi_props.put("component.name", "px:audio-rearrange");
		// type holds the step's namespace-qualified name in {namespace}local form.
		spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc}audio-rearrange");
		{
			spi_log.trace("Binding org.fensavia.pipeline.audio.AudioServices services...");
			// maxRef and minRef of 1 bind exactly one AudioServices: the loop breaks after the
			// first success, and if none succeeds the constructor throws RuntimeException.
			int maxRef = 1;
			int minRef = 1;
			int refCount = 0;
			try {
				Iterator<org.fensavia.pipeline.audio.AudioServices> iter;
					iter
						= org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.audio.AudioServices.class).iterator();
				while (iter.hasNext()) {
					// If next or setAudioServices fails for one candidate, the error is logged and
					// the next candidate is tried, so a later one can still meet the minimum.
					try {
						org.fensavia.pipeline.audio.AudioServices service = iter.next();
						delegate.setAudioServices(service);
						spi_log.trace("Bound org.fensavia.pipeline.audio.AudioServices service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						++refCount;
						if (maxRef > 0 && refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.audio.AudioServices service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.pipeline.audio.AudioServices services", e);
			}
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.audio.AudioServices found");
				throw new RuntimeException("No org.fensavia.pipeline.audio.AudioServices found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.audio.AudioServices services.");
		}
	}
	
	public void spi_deactivate() {
	}
	
	public java.util.Map spi_getProperties() {
		return spi_props;
	}
	
	/**
	 * The field is initialised before the constructor body runs, so it is non-null when the
	 * binding loop calls setAudioServices.
	 */
	private final AudioRearrangeStep.Provider delegate = new AudioRearrangeStep.Provider();
	private final java.util.Map spi_props;
	private boolean spi_deactivated = false;
	
	public  org.fensavia.common.xproc.calabash.XProcStep newStep( com.xmlcalabash.core.XProcRuntime runtime,  com.xmlcalabash.runtime.XAtomicStep step,  org.fensavia.common.xproc.XProcMonitor monitor,  java.util.Map<java.lang.String,java.lang.String> properties) {
		return delegate.newStep(runtime, step, monitor, properties);
	}
	
	public String toString() {
		return delegate.toString();
	}
	
	/**
	 * hashCode and equals forward to the delegate; equals passes obj unchanged to the delegate's
	 * equals.
	 */
	public int hashCode() {
		return delegate.hashCode();
	}
	
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
}
