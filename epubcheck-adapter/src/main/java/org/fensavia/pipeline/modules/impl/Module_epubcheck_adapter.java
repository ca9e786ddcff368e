/*
 * Registers the EPUB checker adapter as an OSGi Module service. The declarative services runtime
 * injects the XmlCatalogParser through setParser before it calls init, which reads this module's
 * catalog into it with parseCatalog.
 */
package org.fensavia.pipeline.modules.impl;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EPUB checker adapter: a module with no dependencies on other modules; its catalog is read on activation.
 */
@Component(
    name = "org.fensavia.pipeline.modules.impl.Module_epubcheck_adapter",
    service = { Module.class }
)
public class Module_epubcheck_adapter extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_epubcheck_adapter.class);
    private XmlCatalogParser catalogParser;

    public Module_epubcheck_adapter() {
        super("epubcheck-adapter", "1.1.14", "EPUB checker adapter");
    }

    // Static and mandatory means the component is not activated until a parser is bound; unbind
    // "-" declares no unbind method.
    @Reference(
        name = "XmlCatalogParser",
        unbind = "-",
        service = XmlCatalogParser.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setParser(XmlCatalogParser parser) {
        catalogParser = parser;
    }

    @Activate
    protected void init() {
        // Relies on catalogParser already being set, which the static mandatory reference
        // guarantees before activation.
        parseCatalog(this, catalogParser);
        logger.debug("Module " + getName() + " initialized");
    }

    public void resolveDependencies() {
    }
}
