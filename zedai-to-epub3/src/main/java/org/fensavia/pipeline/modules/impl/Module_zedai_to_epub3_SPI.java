/*
 * Constructs the zedai-to-epub3 module by finding its two required dependencies through the
 * service loader, passing each one to a superclass setter, and then calling init. Each dependency
 * is bound in its own block. At most one instance is taken from the loader's iterator, and errors
 * raised for one instance or for the whole lookup are logged rather than thrown. If nothing was
 * bound, a RuntimeException ends construction. The parser is bound before the registry, and init
 * runs last, so both setters have already been called when init starts.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_zedai_to_epub3_SPI extends Module_zedai_to_epub3 implements ServiceWithProperties {

  private static final Logger spi_log = LoggerFactory.getLogger(Module_zedai_to_epub3_SPI.class);
  
  private final Map spi_props;
  private boolean spi_deactivated = false;
  
  public Module_zedai_to_epub3_SPI() {
    
    spi_log.trace("Creating Module_zedai_to_epub3");
      
    // Only the component name is stored here; spi_getProperties returns this map.
    this.spi_props = new java.util.HashMap();
    this.spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_zedai_to_epub3");

    spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
    {
      // With min and max both 1, exactly one service is required. If the loader yields A and then
      // B, A is set, count becomes 1, and the loop stops before B is read. A negative max would
      // remove the upper limit.
      int min = 1;
      int max = 1;
      int count = 0;

      try {
        Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> services = 
                org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
        
        while (services.hasNext() && (max < 0 || count < max)) {
          // This try covers a single entry. If next() or setParser throws, the error is logged,
          // count stays the same, and the loop moves on to the next entry, so a later entry can
          // still satisfy the requirement.
          try {
            org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service = services.next();
            setParser(service);
            spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " +
                    service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
          }
          catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
          }
        }
        
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
      }

      // Count stays 0 when the loader yields nothing or every attempt fails. Construction then
      // throws, and the registry binding and init are never reached.
      if (count < min) {
        spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
      }

      spi_log.trace("Bound " + count + " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
    }
    
    spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
    {
      // Same one-required, one-taken rule as the parser block, applied through setModuleRegistry.
      int min = 1;
      int max = 1;
      int count = 0;

      try {
        Iterator<org.fensavia.pipeline.modules.ModuleRegistry> services = 
                org.fensavia.common.spi.ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
        
        while (services.hasNext() && (max < 0 || count < max)) {
          try {
            org.fensavia.pipeline.modules.ModuleRegistry service = services.next();
            setModuleRegistry(service);
            spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " +
                    service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
          }
          catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
          }
        }
        
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
      }

      if (count < min) {
        spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
        throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
      }

      spi_log.trace("Bound " + count + " org.fensavia.pipeline.modules.ModuleRegistry services.");
    }

    spi_log.trace("Activating Module_zedai_to_epub3");
    // Reached only after both blocks bound one service each.
    init();
  }

  public void spi_deactivate() {
  }

  public Map spi_getProperties() {
    // Returns the field itself, so a caller's changes to the map appear in later calls.
    return spi_props;
  }
}
