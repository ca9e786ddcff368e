/*
 * Wraps BrailleTranslatorFactoryServiceImpl as a ServiceWithProperties and, during construction,
 * gives it exactly one BrailleTranslatorRegistry found through ServiceLoader. If no registry
 * binds, construction throws a RuntimeException, so an instance exists only once its registry is
 * in place. After that, every BrailleTranslatorFactoryService call goes unchanged to the delegate.
 */
package org.fensavia.pipeline.braille.dotify.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.dotify.api.translator.BrailleTranslatorFactory;
import org.fensavia.dotify.api.translator.BrailleTranslatorFactoryService;
import org.fensavia.dotify.api.translator.TranslatorSpecification;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrailleTranslatorFactoryServiceImpl_SPI implements ServiceWithProperties, BrailleTranslatorFactoryService {
    
    private static final Logger spi_log = LoggerFactory.getLogger(BrailleTranslatorFactoryServiceImpl_SPI.class);
    
    
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    private final BrailleTranslatorFactoryServiceImpl delegate;
    
    public BrailleTranslatorFactoryServiceImpl_SPI() {
        delegate = new BrailleTranslatorFactoryServiceImpl();
        spi_log.trace("Creating BrailleTranslatorFactoryServiceImpl");
    
        // set config properties
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.braille.dotify.impl.BrailleTranslatorFactoryServiceImpl");
    
        // bind services (bindFoo)
        {
            spi_log.trace("Binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services...");
            // minRef 1 and maxRef 1 require exactly one registry: the loop stops after the first
            // successful bind, and zero binds abort construction.
            int minRef = 1;
            int maxRef = 1;
            int refCount = 0;
            
            
            // The outer catch covers failures in ServiceLoader.load or in the iterator itself. It
            // only logs, leaving refCount as it was, so the minimum check below still decides the
            // outcome.
            try {
                Iterator<org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry> services = ServiceLoader.load(org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry.class).iterator();
                while (services.hasNext()) {
                    // This try covers one candidate at a time. A service that throws on next or on
                    // bind is logged, is not counted, and the loop moves on to the next one.
                    try {
                        org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry service = services.next();
                        delegate.bindBrailleTranslatorRegistry(service);
                        spi_log.trace("Bound org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                        refCount++;
                        // With maxRef 1 the loop ends right after the first bind. For example, if
                        // two registries are found, refCount goes from 0 to 1 and the second is
                        // never bound.
                        if (maxRef > 0 && refCount == maxRef) {
                            break;
                        }
                    } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry service", e); }
                }
            } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services", e); }
            // Reached with refCount 0 when nothing was found or every bind threw. Throwing here
            // means the constructor never returns a wrapper without a registry.
            if (refCount < minRef) {
                spi_log.warn("No org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry found");
                throw new RuntimeException("No org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry found");
            }
            spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services.");
            
        }
    
    }
    
    
    public void spi_deactivate() {
    
        
    }
    
    
    
    public Map spi_getProperties() {
        return spi_props;
        
    }
    
    public boolean supportsSpecification(String locale, String mode) {
        return delegate.supportsSpecification(locale, mode);
        
    }
    
    public Collection<TranslatorSpecification> listSpecifications() {
        return delegate.listSpecifications();
        
    }
    
    public BrailleTranslatorFactory newFactory() {
        return delegate.newFactory();
        
    }
    
    /**
     * Forwarded so that the delegate, not the wrapper, holds whatever state this call sets.
     */
    public void setCreatedWithSPI() {
        delegate.setCreatedWithSPI();
        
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
    public boolean equals(Object o) {
        return delegate.equals(o);
    }
    
    
    
    
}
