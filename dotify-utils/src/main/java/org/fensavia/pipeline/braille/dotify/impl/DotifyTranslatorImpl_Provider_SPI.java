/*
 * Wraps DotifyTranslatorImpl.Provider so it can be found under three provider interfaces at once.
 * Before use it feeds the delegate every BrailleFilterFactoryService that ServiceLoader yields.
 * Unlike the single mandatory bindings in the other wrappers, this binding is optional and
 * unbounded, and no activate call follows. Translator lookups by query and logger context go
 * straight to the delegate.
 */
package org.fensavia.pipeline.braille.dotify.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.braille.common.BrailleTranslatorProvider;
import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.common.TransformProvider;
import org.fensavia.pipeline.braille.dotify.DotifyTranslator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DotifyTranslatorImpl_Provider_SPI implements ServiceWithProperties, DotifyTranslator.Provider, BrailleTranslatorProvider<DotifyTranslator>, TransformProvider<DotifyTranslator> {
    
    private static final Logger spi_log = LoggerFactory.getLogger(DotifyTranslatorImpl_Provider_SPI.class);
    
    
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    private final DotifyTranslatorImpl.Provider delegate;
    
    public DotifyTranslatorImpl_Provider_SPI() {
        delegate = new DotifyTranslatorImpl.Provider();
        spi_log.trace("Creating DotifyTranslatorImpl.Provider");
    
        // set config properties
        spi_props = new HashMap();
        // This component.name places the provider under the dotify package, not under dotify.impl,
        // where the wrapper class itself lives.
        spi_props.put("component.name", "org.fensavia.pipeline.braille.dotify.DotifyTranslatorImpl.Provider");
    
        // bind services (bindFoo)
        {
            spi_log.trace("Binding org.fensavia.dotify.api.translator.BrailleFilterFactoryService services...");
            // minRef 0 makes the binding optional, so construction succeeds with no filter
            // factories at all; maxRef -1 sets no upper limit.
            int minRef = 0;
            int maxRef = -1;
            int refCount = 0;
            
            try {
                Iterator<org.fensavia.dotify.api.translator.BrailleFilterFactoryService> services = ServiceLoader.load(org.fensavia.dotify.api.translator.BrailleFilterFactoryService.class).iterator();
                while (services.hasNext()) {
                    // A factory that fails on next or on bind is logged and not counted, and the
                    // loop still tries the later ones.
                    try {
                        org.fensavia.dotify.api.translator.BrailleFilterFactoryService service = services.next();
                        delegate.bindBrailleFilterFactoryService(service);
                        spi_log.trace("Bound org.fensavia.dotify.api.translator.BrailleFilterFactoryService service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                        refCount++;
                        // maxRef > 0 is false for -1, so this break never fires and every factory
                        // found is bound. For example, three found gives refCount 3.
                        if (maxRef > 0 && refCount == maxRef) {
                            break;
                        }
                    } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.dotify.api.translator.BrailleFilterFactoryService service", e); }
                }
            } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.dotify.api.translator.BrailleFilterFactoryService services", e); }
            // With minRef 0, refCount can never be below it, so this throw is not reached in this
            // wrapper; the block only mirrors the form of the mandatory bindings.
            if (refCount < minRef) {
                spi_log.warn("No org.fensavia.dotify.api.translator.BrailleFilterFactoryService found");
                throw new RuntimeException("No org.fensavia.dotify.api.translator.BrailleFilterFactoryService found");
            }
            spi_log.trace("Bound " + refCount + " org.fensavia.dotify.api.translator.BrailleFilterFactoryService services.");
            
        }
    
    }
    
    
    public void spi_deactivate() {
    
        
    }
    
    
    
    public Map spi_getProperties() {
        return spi_props;
        
    }
    
    /**
     * The translators returned come straight from the delegate, including any filter factories it
     * was given above.
     */
    public Iterable<DotifyTranslator> get(Query query) {
        return delegate.get(query);
        
    }
    
    public TransformProvider<DotifyTranslator> withContext(Logger context) {
        return delegate.withContext(context);
        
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
