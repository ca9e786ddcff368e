/*
 * Wraps a MistralOCRService so that it can be found through a service loader. The constructor
 * binds one XProcEngine into the delegate before any call can reach it. Each OCRService method,
 * along with toString, hashCode and equals, is passed on to that delegate. The properties hold
 * only a fixed component name.
 */
package org.fensavia.pipeline.ocr.mistral.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcEngine;
import org.fensavia.pipeline.ocr.OCRService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MistralOCRService_SPI implements ServiceWithProperties, OCRService {
	
	private static final Logger spi_log = LoggerFactory.getLogger(MistralOCRService_SPI.class);

	/**
	 * Holds one entry, component.name, which is set in the constructor and returned unchanged by
	 * spi_getProperties.
	 */
	private final Map spi_props;
	private boolean spi_deactivated = false;
	private final MistralOCRService delegate = new MistralOCRService();

	public MistralOCRService_SPI() {
		spi_log.trace("Creating MistralOCRService");
		spi_props = new HashMap();
		spi_props.put("component.name", "mistral-ocr");
		spi_log.trace("Binding org.fensavia.common.xproc.XProcEngine services...");
		// at least minRef engines must be bound; binding stops after maxRef
		int minRef = 1;
		// A maxRef of 1 makes the loop stop after the first engine that binds, so a later provider
		// never replaces it.
		int maxRef = 1;
		int refCount = 0;
		try {
			for (Iterator<XProcEngine> it = ServiceLoader.load(XProcEngine.class).iterator();
			     it.hasNext();) {
				// Each provider is tried on its own, so one that fails in next() or setXProcEngine
				// is logged and skipped, and the loop moves on to the next.
				try {
					XProcEngine service = it.next();
					delegate.setXProcEngine(service);
					spi_log.trace("Bound org.fensavia.common.xproc.XProcEngine service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
					refCount++;
					if (maxRef > 0 && refCount == maxRef) break;
				} catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.common.xproc.XProcEngine service", e);
				}
			}
		} catch (Throwable e) {
			spi_log.error("Error while binding org.fensavia.common.xproc.XProcEngine services", e);
		}
		// With minRef at 1, finding no engine makes construction fail, so no instance exists
		// without a bound engine.
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.common.xproc.XProcEngine found");
			throw new RuntimeException("No org.fensavia.common.xproc.XProcEngine found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.common.xproc.XProcEngine services.");
	}

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return spi_props;
	}

	public java.lang.String getName() {
		return delegate.getName();
	}

	public java.lang.String getDisplayName() {
		return delegate.getDisplayName();
	}

	public java.lang.String getDescription() {
		return delegate.getDescription();
	}

	public java.lang.Iterable<org.fensavia.pipeline.script.ScriptOption> getOptions() {
		return delegate.getOptions();
	}

	/**
	 * The properties are passed through unchanged, and a ServiceDisabledException comes from the
	 * delegate.
	 */
	public java.util.Collection<org.fensavia.pipeline.ocr.OCRProcessor> getAvailableProcessors(java.util.Map<java.lang.String,java.lang.String> properties) throws org.fensavia.pipeline.ocr.OCRService.ServiceDisabledException {
		return delegate.getAvailableProcessors(properties);
	}

	public java.lang.String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(java.lang.Object other) {
		return delegate.equals(other);
	}
}
