/*
 * Lets the html-to-pef module be created through a service loader, with the constructor doing the
 * binding and activation that a component framework would do. It binds one XmlCatalogParser, then
 * one ModuleRegistry, each found through ServiceLoader, and finally calls init. If either binding
 * finds no usable service, construction stops with a RuntimeException before init runs.
 * spi_getProperties reports the component name that the annotation declares.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module_html_to_pef_SPI extends Module_html_to_pef implements ServiceWithProperties {
    private static final Logger spi_log = LoggerFactory.getLogger(Module_html_to_pef_SPI.class);
    private final Map spi_props;
    private boolean spi_deactivated = false;

    public Module_html_to_pef_SPI() {
    	spi_log.trace("Creating Module_html_to_pef");
        spi_props = new HashMap<>();
        spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_html_to_pef");
        {
            spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
            // A mandatory single reference: at least one and at most one parser must be bound.
            int spi_min_ref = 1;
            int spi_max_ref = 1;
            int spi_ref_count = 0;
            try {
                Iterator<org.fensavia.pipeline.xmlcatalog.XmlCatalogParser> i = ServiceLoader.load(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class).iterator();
                while (i.hasNext()) {
                    try {
                        // A provider that throws while being loaded or bound is logged and
                        // skipped, and the loop moves on to the next candidate. For example, if
                        // the first fails and the second succeeds, the count reaches 1 and the
                        // loop stops there, ignoring any third.
                        org.fensavia.pipeline.xmlcatalog.XmlCatalogParser spi_service = i.next();
                        setParser(spi_service);
                        spi_log.trace("Bound org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service: " + spi_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(spi_service)));
                        spi_ref_count++;
                        if(spi_max_ref > 0 && spi_ref_count == spi_max_ref)
                        	break;
                    } catch (Throwable e ) {
                        spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service", e);
                    }
                }
            } catch (Throwable e) {
                spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services", e);
            }
            // Throwing from the constructor means the module is never created without a parser,
            // which init needs in order to read the catalog.
            if (spi_ref_count < spi_min_ref) {
            	spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            	throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
            } else
            	spi_log.trace("Bound " + spi_ref_count +  " org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
        }

        {
            // Bound after the parser under the same rules; the registry is used later, when
            // addComponent checks dependencies.
            spi_log.trace("Binding org.fensavia.pipeline.modules.ModuleRegistry services...");
            int spi_min_ref = 1;
            int spi_max_ref = 1;
            int spi_ref_count = 0;
            try {
                Iterator<org.fensavia.pipeline.modules.ModuleRegistry> i = ServiceLoader.load(org.fensavia.pipeline.modules.ModuleRegistry.class).iterator();
                while (i.hasNext()) {
                    try {
                        org.fensavia.pipeline.modules.ModuleRegistry spi_service = i.next();
                        setModuleRegistry(spi_service);
                        spi_log.trace("Bound org.fensavia.pipeline.modules.ModuleRegistry service: " + spi_service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(spi_service)));
                        spi_ref_count++;
                        if(spi_max_ref > 0 && spi_ref_count == spi_max_ref)
                        	break;
                    } catch (Throwable e ) {
                        spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry service", e);
                    }
                }
            } catch (Throwable e) {
                spi_log.error("Error while binding org.fensavia.pipeline.modules.ModuleRegistry services", e);
            }
            if (spi_ref_count < spi_min_ref) {
            	spi_log.warn("No org.fensavia.pipeline.modules.ModuleRegistry found");
            	throw new RuntimeException("No org.fensavia.pipeline.modules.ModuleRegistry found");
            } else
            	spi_log.trace("Bound " + spi_ref_count +  " org.fensavia.pipeline.modules.ModuleRegistry services.");
        }

        spi_log.trace("Activating Module_html_to_pef");
        // Runs last because it reads the catalog through the parser bound above; dependency
        // resolution waits for a later resolveDependencies call.
        init();
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }



}
