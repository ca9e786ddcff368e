/*
 * Builds a DotifyCSSStyledDocumentTransform.Provider and wires it in three fixed steps: bind one
 * BrailleTranslatorRegistry, bind one TableRegistry, then call activate with a property map. Both
 * registries come from ServiceLoader and both are mandatory, so a missing one throws from the
 * constructor before activate runs. After construction the wrapper answers TransformProvider
 * queries by forwarding get and withContext to the activated delegate.
 */
package org.fensavia.pipeline.braille.dotify.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.common.Transform;
import org.fensavia.pipeline.braille.common.TransformProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DotifyCSSStyledDocumentTransform_Provider_SPI implements ServiceWithProperties, TransformProvider<Transform> {
    
    private static final Logger spi_log = LoggerFactory.getLogger(DotifyCSSStyledDocumentTransform_Provider_SPI.class);
    
    
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    private final DotifyCSSStyledDocumentTransform.Provider delegate;
    
    public DotifyCSSStyledDocumentTransform_Provider_SPI() {
        delegate = new DotifyCSSStyledDocumentTransform.Provider();
        spi_log.trace("Creating DotifyCSSStyledDocumentTransform.Provider");
    
        // set config properties
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.braille.dotify.impl.DotifyCSSStyledDocumentTransform.Provider");
    
        // bind services (bindFoo)
        {
            spi_log.trace("Binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services...");
            // Exactly one translator registry: minRef 1 forces at least one bind, and maxRef 1
            // stops the loop after the first.
            int minRef = 1;
            int maxRef = 1;
            int refCount = 0;
            
            try {
                Iterator<org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry> services = ServiceLoader.load(org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry.class).iterator();
                while (services.hasNext()) {
                    // A candidate that throws on next or on bind is logged and not counted, and
                    // the loop then tries the next one.
                    try {
                        org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry service = services.next();
                        delegate.bindBrailleTranslatorRegistry(service);
                        spi_log.trace("Bound org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                        refCount++;
                        if (maxRef > 0 && refCount == maxRef) {
                            break;
                        }
                    } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry service", e); }
                }
            } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services", e); }
            // If this throws, construction stops here, so the table registry is never looked up
            // and activate never runs.
            if (refCount < minRef) {
                spi_log.warn("No org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry found");
                throw new RuntimeException("No org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry found");
            }
            spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services.");
            
        }
        {
            spi_log.trace("Binding org.fensavia.pipeline.braille.pef.TableRegistry services...");
            // The same exactly-one rule applies to the table registry. For example, with two
            // found, the first bind makes refCount 1, which equals maxRef, and the loop exits.
            int minRef = 1;
            int maxRef = 1;
            int refCount = 0;
            
            try {
                Iterator<org.fensavia.pipeline.braille.pef.TableRegistry> services = ServiceLoader.load(org.fensavia.pipeline.braille.pef.TableRegistry.class).iterator();
                while (services.hasNext()) {
                    try {
                        org.fensavia.pipeline.braille.pef.TableRegistry service = services.next();
                        delegate.bindTableRegistry(service);
                        spi_log.trace("Bound org.fensavia.pipeline.braille.pef.TableRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
                        refCount++;
                        if (maxRef > 0 && refCount == maxRef) {
                            break;
                        }
                    } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.braille.pef.TableRegistry service", e); }
                }
            } catch (Throwable e) { spi_log.error("Error while binding org.fensavia.pipeline.braille.pef.TableRegistry services", e); }
            // This throw happens after the translator registry is already bound to the delegate.
            // Because the constructor fails, the partly wired delegate is never reachable.
            if (refCount < minRef) {
                spi_log.warn("No org.fensavia.pipeline.braille.pef.TableRegistry found");
                throw new RuntimeException("No org.fensavia.pipeline.braille.pef.TableRegistry found");
            }
            spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.braille.pef.TableRegistry services.");
            
        }
    
        // activate
        {
            {
                spi_log.trace("Activating DotifyCSSStyledDocumentTransform.Provider");
                {
                    // activate gets a fresh map, not spi_props, holding the same component.name.
                    // It runs last, so both registries are bound by the time the delegate
                    // activates.
                    HashMap props = new HashMap();
                    props.put("component.name", "org.fensavia.pipeline.braille.dotify.impl.DotifyCSSStyledDocumentTransform.Provider");
                    delegate.activate(props);
                }
            }
    
        }
    
    }
    
    
    public void spi_deactivate() {
    
        
    }
    
    
    
    public Map spi_getProperties() {
        return spi_props;
        
    }
    
    /**
     * Results come straight from the activated delegate; the wrapper adds no filtering or caching
     * of queries.
     */
    public Iterable<Transform> get(Query query) {
        return delegate.get(query);
        
    }
    
    /**
     * Returns the delegate's own provider for the given logger, not a wrapped one, so the result
     * does not carry spi_props.
     */
    public TransformProvider<Transform> withContext(Logger context) {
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
