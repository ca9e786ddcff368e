/*
 * Makes a MathMLToSSMLFunctionProvider available as an ExtensionFunctionProvider service. The
 * constructor passes every TTSInputProcessor the ServiceLoader returns to the delegate through
 * bindTTSInputProcessor, so those processors are in place before any getDefinitions call reaches
 * it. Every other method just forwards to the delegate.
 */
package org.fensavia.pipeline.mathml.tts.saxon.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.fensavia.pipeline.tts.TTSInputProcessor;

public class MathMLToSSMLFunctionProvider_SPI implements ServiceWithProperties, ExtensionFunctionProvider {
	private final static org.slf4j.Logger spi_log = org.slf4j.LoggerFactory.getLogger(MathMLToSSMLFunctionProvider_SPI.class);
	private final Map spi_props;{
		spi_log.trace("Creating MathMLToSSMLFunctionProvider");
		spi_props = new HashMap();
		spi_props.put("component.name","pf:mathml-to-ssml");
	}
	public void spi_deactivate(){}
	public Map spi_getProperties(){return spi_props;}
	
	private boolean spi_deactivated = false;
	
	/**
	 * Java runs the delegate field initializer below before this body, so the bind calls never see
	 * a null delegate.
	 */
	public MathMLToSSMLFunctionProvider_SPI() {
		spi_log.trace("Binding org.fensavia.pipeline.tts.TTSInputProcessor services...");
		// With minRef 0, finding no processor is accepted, since refCount never drops below 0.
		// With maxRef -1, the maxRef > 0 test fails, so the loop never stops early and binds them
		// all.
		int minRef = 0;
		int maxRef = -1;
		int refCount = 0;
		try {
			for (Iterator<TTSInputProcessor> it = ServiceLoader.load(TTSInputProcessor.class).iterator(); it.hasNext();) {
				// If next or the bind throws, the error is logged and the loop moves on; refCount
				// counts only services that bound.
				try {
					TTSInputProcessor service = it.next();
					this.delegate.bindTTSInputProcessor(service);
					spi_log.trace("Bound org.fensavia.pipeline.tts.TTSInputProcessor service: "+service.getClass().getName()+"@"+Integer.toHexString(System.identityHashCode(service)));
					refCount++;
					if (maxRef > 0 && refCount == maxRef)
						break;
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.pipeline.tts.TTSInputProcessor service", e);
				}
			}
		} catch (Throwable e) {
			// A failure in load or in the iterator itself ends binding, and whatever was already
			// bound stays bound.
			spi_log.error("Error while binding org.fensavia.pipeline.tts.TTSInputProcessor services", e);
		}
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.pipeline.tts.TTSInputProcessor found");
			throw new RuntimeException("No org.fensavia.pipeline.tts.TTSInputProcessor found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.tts.TTSInputProcessor services.");
		
	}
	
	
	private final MathMLToSSMLFunctionProvider delegate = new MathMLToSSMLFunctionProvider();
	
	
	public Collection<ExtensionFunctionDefinition> getDefinitions() {
		return this.delegate.getDefinitions();
	}
	public Collection<ExtensionFunctionDefinition> getDefinitions(Collection<Object> configuration) {
		return this.delegate.getDefinitions(configuration);
	}
	public String toString() {
		return this.delegate.toString();
	}
	public int hashCode() {
		return this.delegate.hashCode();
	}
	public boolean equals(Object obj) {
		return this.delegate.equals(obj);
	}
	
}
