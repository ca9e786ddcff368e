/*
 * Offers the emphasis XProc step through a service-loader wrapper. A property map with the
 * component name and the step type is set up in the constructor, and creating steps, toString,
 * hashCode and equals are all forwarded to one EmphasisStep.Provider kept in a final field.
 */
package nl.obdalin.pipeline.braille.calabash.impl;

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
 * SPI wrapper for XProcStepProvider service.
 *
 */
public class EmphasisStep_Provider_SPI implements ServiceWithProperties, XProcStepProvider {

        private static final Logger log = LoggerFactory.getLogger(EmphasisStep_Provider_SPI.class);
        /**
         * Set once in the constructor; spi_getProperties returns this very map.
         */
        private final Map props;

        public EmphasisStep_Provider_SPI() {
            log.trace("Creating EmphasisStep.Provider");
            props = new HashMap();
            props.put("component.name", "obdalin-emphasis");
            // The step type is written as the namespace URI in braces followed by the local step
            // name.
            props.put("type", "{http://www.obdalin.nl}emphasis");
        }

        public void spi_deactivate() {
        }

        public Map spi_getProperties() {
            return props;
        }

        private boolean deactivated = false;

        /**
         * Created by its initializer before the constructor body runs, and never replaced.
         */
        private final EmphasisStep.Provider delegate = new EmphasisStep.Provider();

        public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String, String> properties) {
            // The delegate receives the same four arguments and builds the step that is returned.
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
