/*
 * Wraps DotifyOBFLTransform.Provider as a findable TransformProvider. The constructor creates the
 * delegate, records its component name and activates it at once, with no services to bind first.
 * Queries and logger contexts are then passed straight to the delegate.
 */
package org.fensavia.pipeline.braille.dotify.impl;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.common.Transform;
import org.fensavia.pipeline.braille.common.TransformProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DotifyOBFLTransform_Provider_SPI implements ServiceWithProperties, TransformProvider<Transform> {
    
    private static final Logger spi_log = LoggerFactory.getLogger(DotifyOBFLTransform_Provider_SPI.class);
    
    
    private final Map spi_props;
    
    private boolean spi_deactivated = false;
    
    private final DotifyOBFLTransform.Provider delegate;
    
    public DotifyOBFLTransform_Provider_SPI() {
        delegate = new DotifyOBFLTransform.Provider();
        spi_log.trace("Creating DotifyOBFLTransform.Provider");
    
        // set config properties
        spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.braille.dotify.impl.DotifyOBFLTransform.Provider");
    
        // activate
        {
            {
                spi_log.trace("Activating DotifyOBFLTransform.Provider");
                {
                    // activate receives its own map with the same component.name as spi_props.
                    // Because the two maps are separate instances, a change made to one does not
                    // reach the other.
                    HashMap props = new HashMap();
                    props.put("component.name", "org.fensavia.pipeline.braille.dotify.impl.DotifyOBFLTransform.Provider");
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
     * Forwarded unchanged. Activation happens inside the constructor, so any call here reaches an
     * already activated delegate.
     */
    public Iterable<Transform> get(Query query) {
        return delegate.get(query);
        
    }
    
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
