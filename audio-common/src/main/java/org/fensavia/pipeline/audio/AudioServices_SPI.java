/*
 * Fills an AudioServices instance during construction by finding every AudioEncoderService and
 * then every AudioDecoderService through the common ServiceLoader. Each service found is handed to
 * the inherited add method. Encoders are bound before decoders, each in its own block with its own
 * counters. The component name is kept in a property map that spi_getProperties returns.
 */
package org.fensavia.pipeline.audio;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioServices_SPI extends org.fensavia.pipeline.audio.AudioServices implements org.fensavia.common.spi.ServiceWithProperties {
	private static final Logger spi_log = LoggerFactory.getLogger(org.fensavia.pipeline.audio.AudioServices_SPI.class);
	
	public AudioServices_SPI() {
		spi_log.trace("Creating AudioServices");
		// Raw HashMap holding only the component.name entry; every caller of spi_getProperties
		// receives this same map object.
		spi_props = new java.util.HashMap();
		spi_props.put("component.name", "audio-services");
		{
			spi_log.trace("Binding org.fensavia.pipeline.audio.AudioEncoderService services...");
			// maxRef of -1 disables the early break below, so every encoder service the iterator
			// yields is bound; minRef of 0 means the check after the loop never throws, even when
			// none are found.
			int maxRef = -1;
			int minRef = 0;
			int refCount = 0;
			try {
				Iterator<org.fensavia.pipeline.audio.AudioEncoderService> iter;
					iter
						= org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.audio.AudioEncoderService.class).iterator();
				while (iter.hasNext()) {
					// A failure for one service is logged and the loop goes on to the next, so one
					// broken provider does not stop the rest; refCount counts only services
					// actually added.
					try {
						org.fensavia.pipeline.audio.AudioEncoderService service = iter.next();
						addEncoderService(service);
						spi_log.trace("Bound org.fensavia.pipeline.audio.AudioEncoderService service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						++refCount;
						if (maxRef > 0 && refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.audio.AudioEncoderService service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.pipeline.audio.AudioEncoderService services", e);
			}
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.audio.AudioEncoderService found");
				throw new RuntimeException("No org.fensavia.pipeline.audio.AudioEncoderService found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.audio.AudioEncoderService services.");
		}
		{
			// Decoder services are bound the same way as encoders, with the same unlimited maximum
			// and zero minimum.
			spi_log.trace("Binding org.fensavia.pipeline.audio.AudioDecoderService services...");
			int maxRef = -1;
			int minRef = 0;
			int refCount = 0;
			try {
				Iterator<org.fensavia.pipeline.audio.AudioDecoderService> iter;
					iter
						= org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.audio.AudioDecoderService.class).iterator();
				while (iter.hasNext()) {
					try {
						org.fensavia.pipeline.audio.AudioDecoderService service = iter.next();
						addDecoderService(service);
						spi_log.trace("Bound org.fensavia.pipeline.audio.AudioDecoderService service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
						++refCount;
						if (maxRef > 0 && refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.audio.AudioDecoderService service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.pipeline.audio.AudioDecoderService services", e);
			}
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.audio.AudioDecoderService found");
				throw new RuntimeException("No org.fensavia.pipeline.audio.AudioDecoderService found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.audio.AudioDecoderService services.");
		}
	}
	
	/**
	 * Does nothing; bound services are not removed.
	 */
	public void spi_deactivate() {
	}
	
	public java.util.Map spi_getProperties() {
		return spi_props;
	}
	
	private final java.util.Map spi_props;
	private boolean spi_deactivated = false;
	
}
