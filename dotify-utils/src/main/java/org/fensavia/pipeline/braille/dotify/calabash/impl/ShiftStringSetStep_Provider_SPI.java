/*
 * Exposes a ShiftStringSetStep.Provider through ServiceWithProperties. The constructor creates the
 * delegate and fills a fixed property map, and newStep hands every step request to that delegate.
 * spi_getProperties returns the same map instance on every call, so a change one caller makes is
 * seen by later callers.
 */
package org.fensavia.pipeline.braille.dotify.calabash.impl;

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

public class ShiftStringSetStep_Provider_SPI implements ServiceWithProperties, XProcStepProvider {
    
    private static final Logger spi_log = LoggerFactory.getLogger(ShiftStringSetStep_Provider_SPI.class);
    
    
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    private final ShiftStringSetStep.Provider delegate;
    
    public ShiftStringSetStep_Provider_SPI() {
        delegate = new ShiftStringSetStep.Provider();
        spi_log.trace("Creating ShiftStringSetStep.Provider");
        
        // set config properties
        spi_props = new HashMap();
        spi_props.put("component.name", "pxi:shift-string-set");
        // The type is written as an expanded name: the namespace URI in braces, followed by the
        // local name shift-string-set.
        spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc/internal}shift-string-set");
        
    }
    
    
    public void spi_deactivate() {
        
        
    }
    
    
    
    public Map spi_getProperties() {
        return spi_props;
        
    }
    
    public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String, String> options) {
        // Runtime, step, monitor and options pass through untouched, so all option handling
        // happens in the delegate.
        return delegate.newStep(runtime, step, monitor, options);
        
    }
    
    /**
     * The identity methods report the delegate's values, so the wrapper prints and hashes like the
     * provider it holds.
     */
    @Override
    public String toString() {
        return delegate.toString();
    }
    
    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        return delegate.equals(o);
    }
    
    
    
    
}
