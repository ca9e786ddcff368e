/*
 * Registers the metadata-utils catalog with the module system, parsing it as soon as the catalog
 * parser is injected.
 */
package org.fensavia.pipeline.modules.impl;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metadata utilities: a module with no dependencies on other modules; its catalog is read when the catalog parser is bound, since nothing else starts it.
 */
@Component(
    name = "org.fensavia.pipeline.modules.impl.Module_metadata_utils",
    service = { Module.class }
)
public class Module_metadata_utils extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_metadata_utils.class);
    private XmlCatalogParser catalogParser;

    public Module_metadata_utils() {
        super("metadata-utils", "2.0.2", "Metadata utilities");
    }

    @Reference(
        name = "XmlCatalogParser",
        unbind = "-",
        service = XmlCatalogParser.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setParser(XmlCatalogParser parser) {
        catalogParser = parser;
        // Runs within the bind call itself, so the entities and components exist without any
        // activate method.
        parseCatalog(this, catalogParser);
        logger.debug("Module " + getName() + " initialized");
    }

    // Nothing to do here: the registry calls this before handing the module out, and the bind step
    // has already added every component.
    public void resolveDependencies() {
    }
}
