/*
 * Makes the metadata XProc step available through a service-loader wrapper around one
 * MetadataStep.Provider. The constructor records the component name and step type, then finds each
 * FileFormatProvider service and binds it to the delegate before any step can be requested. Step
 * creation and the Object methods are afterwards handed to the delegate.
 */
package nl.obdalin.pipeline.braille.calabash.impl;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SPI wrapper for XProcStepProvider service.
 *
 */
public class MetadataStep_Provider_SPI implements ServiceWithProperties, XProcStepProvider {

	private static final Logger log = LoggerFactory.getLogger(MetadataStep_Provider_SPI.class);
	/**
	 * Filled in the constructor; spi_getProperties returns this same instance.
	 */
	private final Map props;

	public MetadataStep_Provider_SPI() {
		log.trace("Creating MetadataStep.Provider");
		props = new HashMap();
		props.put("component.name", "obdalin-metadata");
		props.put("type", "{http://www.obdalin.nl}metadata");
		// minRef 0 sets the lowest count that lets construction succeed; maxRef -1 means no cap,
		// since the early exit needs a positive value.
		int minRef = 0;
		int maxRef = -1;
		log.trace("Binding org.fensavia.pipeline.braille.pef.FileFormatProvider services...");
        int refCount = 0;
        // A failure while loading the services or walking the iterator lands in the outer catch,
        // which logs it and ends binding with the count so far.
        try {
            Iterator<org.fensavia.pipeline.braille.pef.FileFormatProvider> services = org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.braille.pef.FileFormatProvider.class).iterator();
            while (services.hasNext()) {
                // A failure for one service is caught here, so the others are still bound.
                try {
                    org.fensavia.pipeline.braille.pef.FileFormatProvider service = services.next();
                    delegate.bindFileFormatProvider(service);
                    log.trace("Bound org.fensavia.pipeline.braille.pef.FileFormatProvider service: "
                              + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                    // Counted only once binding succeeded; for example, three services of which
                    // one throws leave the count at 2.
                    refCount++;
                    if (maxRef > 0 && refCount == maxRef)
                        break;
                } catch(Throwable e) {
                    log.error("Error while binding org.fensavia.pipeline.braille.pef.FileFormatProvider service", e);
                }
            }
        } catch(Throwable e) {
            log.error("Error while binding org.fensavia.pipeline.braille.pef.FileFormatProvider services", e);
        }
		// Since refCount is never negative, with minRef 0 this branch is not taken and the else
		// logs the number bound, possibly 0.
		if (refCount < minRef) {
            log.warn("No org.fensavia.pipeline.braille.pef.FileFormatProvider found");
            throw new RuntimeException("No org.fensavia.pipeline.braille.pef.FileFormatProvider found");
        } else
            log.trace("Bound " + refCount + " org.fensavia.pipeline.braille.pef.FileFormatProvider services.");
    }

	public void spi_deactivate() {
	}

	public Map spi_getProperties() {
		return props;
	}

	private boolean deactivated = false;

	/**
	 * Field initializers run before the constructor body even though this one is declared later,
	 * so the binding loop above finds it set.
	 */
	private final MetadataStep.Provider delegate = new MetadataStep.Provider();

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String, String> properties) {
		// The delegate, holding the bound format providers, builds the step from the unchanged
		// arguments.
		return delegate.newStep(runtime, step, monitor, properties);
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
}
