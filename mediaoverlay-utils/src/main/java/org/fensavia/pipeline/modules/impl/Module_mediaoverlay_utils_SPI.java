package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.CreateOnStart;
import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_mediaoverlay_utils_SPI extends Module_mediaoverlay_utils implements ServiceWithProperties, CreateOnStart {
    private static final Logger spi_log = LoggerFactory.getLogger(Module_mediaoverlay_utils_SPI.class);

    @SuppressWarnings("unchecked")
    private final Map spi_props;


    public Module_mediaoverlay_utils_SPI() {
        spi_log.trace("Creating Module_mediaoverlay_utils");

        // Initializes the property map and sets static properties.
        spi_props = new HashMap();
        spi_props.put("component.name","org.fensavia.pipeline.modules.impl.Module_mediaoverlay_utils");


        /*
         * Binds services.
         */

        //-----------------------------------------------------------------//
        //           O R G . D A I S Y . P I P E L I N E .                 //
        //               X M L C A T A L O G . X M L C A T A L O G P A R S E R           //
        //-----------------------------------------------------------------//
        spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
        int minRef = 1;
        int maxRef = 1;
        int refCount = 0;
        // Binds at most maxRef services; fails when fewer than minRef are found.
        try {
            for (final Iterator<XmlCatalogParser> it = ServiceLoader.load(XmlCatalogParser.class).iterator();
                it.hasNext(); ) {
                try {
                    final XmlCatalogParser service = it.next();
                    this.setParser(service);
                    refCount++;
                    if (maxRef > 0 && refCount == maxRef) {
                        break;
                    }
                } catch (Throwable exc) {
                    spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service",exc);
                }
            }
        } catch (Throwable exc) {
            spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services",exc);
        }
        if (refCount < minRef) {
            spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
        } else {
            spi_log.trace("Bound "+refCount+" org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        }
    }

    @SuppressWarnings("unchecked")
    public Map spi_getProperties() {
        return spi_props;
    }

}
