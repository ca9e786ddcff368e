/*
 * Exposes an internal XProc step as a service: the constructor fills a fixed property map with the
 * component name and the step's qualified type in {namespace}local form, then initializes a
 * wrapped AceProvider. Step creation, the string form, hashing and equality all pass through to
 * that delegate.
 */
package org.fensavia.pipeline.epub.ace.impl;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the 'ace' step.
 */
public class AceProvider_SPI implements ServiceWithProperties, XProcStepProvider {
    private static final Logger spi_log = LoggerFactory.getLogger(AceProvider_SPI.class);
    /**
     * Raw map returned as-is by spi_getProperties, so callers receive this same instance each
     * time.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;

    /**
     * Created together with this wrapper; every step request is forwarded to it.
     */
    private final AceProvider delegate = new AceProvider();

    public AceProvider_SPI() {
        spi_log.trace("Creating AceProvider");
        spi_props = new HashMap();
        spi_props.put("component.name", "pxi:ace");
        spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc/internal}ace");
        spi_log.trace("Activating AceProvider");
        // Runs after the properties are set, so the delegate is initialized once per wrapper and
        // before any newStep call.
        delegate.init();
    }

    public void spi_deactivate() {
        //nothing to deactivate
    }


    /*==== service properties methods ====*/

    public Map spi_getProperties() {
        return spi_props;
    }

    /*==== service methods defined in interface ====*/

    /* inherit doc */
    public XProcStep newStep(XProcRuntime runtime,
                             XAtomicStep step,
                             XProcMonitor monitor,
                             java.util.Map<String, String> properties) {
        // Arguments are passed unchanged, and the delegate builds the step.
        return delegate.newStep(runtime, step, monitor, properties);
    }

    public String toString() {
        return delegate.toString();
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    public boolean equals(Object o) {
        return delegate.equals(o);
    }
}
