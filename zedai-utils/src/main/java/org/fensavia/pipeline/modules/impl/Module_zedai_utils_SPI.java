/*
 * Builds the module without an OSGi runtime. It looks up the two required services through a
 * ServiceLoader, passes them to the same setters the OSGi references use, and then runs init
 * itself. Each binding accepts at most one service and aborts construction with a RuntimeException
 * when none binds. The exposed properties carry the same component name the OSGi annotation
 * declares.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;

public class Module_zedai_utils_SPI extends Module_zedai_utils implements ServiceWithProperties {
    private final static org.slf4j.Logger spi_log = org.slf4j.LoggerFactory.getLogger(Module_zedai_utils_SPI.class);
    private final Map spi_props;
    private boolean spi_deactivated = false;

    public Module_zedai_utils_SPI() {
        super();
        spi_log.trace("Creating Module_zedai_utils");
        this.spi_props = new HashMap();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_zedai_utils");
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        // At least one and at most one parser is bound. The first service that binds raises the
        // count to 1, which equals the maximum, so the loop stops. A service that throws is logged
        // and skipped, and iteration continues with the next one.
        int spi_minRef = 1;
        int spi_maxRef = 1;
        int spi_refCount = 0;
        try {
            Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> itr = org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
            while (itr.hasNext()) {
                try {
                    org.fensavia.pipeline.xmlcatalog.XmlCatalogParser srv = itr.next();
                    setParser(srv);
                    spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + srv.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(srv)));
                    spi_refCount++;
                    if ((spi_maxRef > 0) && (spi_refCount == spi_maxRef)) {
                        break;
                    }
                    
                } catch (Throwable t) {
                    spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", t);
                }
                
            }
            
        } catch (Throwable t) {
            // Reached when loading or iterating itself fails. The count stays 0, so the check
            // below throws.
            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", t);
        }
        
        // Fewer than the minimum bound, so construction fails rather than leaving the parser null
        // for init.
        if (spi_refCount < spi_minRef) {
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        } else {
            spi_log.trace("Bound " + spi_refCount + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        }
        
        spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
        // Same one-to-one binding rule, applied to the registry.
        int spi_minRef1 = 1;
        int spi_maxRef1 = 1;
        int spi_refCount1 = 0;
        try {
            Iterator<org.fensavia.pipeline.modules.ModuleRegistry> itr = org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
            while (itr.hasNext()) {
                try {
                    org.fensavia.pipeline.modules.ModuleRegistry srv = itr.next();
                    setModuleRegistry(srv);
                    spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + srv.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(srv)));
                    spi_refCount1++;
                    if ((spi_maxRef1 > 0) && (spi_refCount1 == spi_maxRef1)) {
                        break;
                    }
                    
                } catch (Throwable t) {
                    spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", t);
                }
                
            }
            
        } catch (Throwable t) {
            spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", t);
        }
        
        if (spi_refCount1 < spi_minRef1) {
            spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
            throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
        } else {
            spi_log.trace("Bound " + spi_refCount1 + " org.fensavia.pipeline.modules.ModuleRegistry services.");
        }
        
        spi_log.trace("Activating Module_zedai_utils");
        // init runs only after both services are bound, because it parses the catalog with the
        // parser and later resolution needs the registry.
        init();
        
    }
    
    public void spi_deactivate() {
        
    }
    
    /**
     * Returns the map held by this instance itself.
     */
    public Map spi_getProperties() {
        return this.spi_props;
    }
    
}
