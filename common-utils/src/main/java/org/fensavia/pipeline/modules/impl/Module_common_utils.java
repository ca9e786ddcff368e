/*
 * Declares the common utilities module as an OSGi component that offers Module. The framework
 * binds the mandatory XmlCatalogParser through setParser, and then calls init, which has
 * parseCatalog read this module's catalog with that parser.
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
 * Common utilities: a module with no dependencies on other modules; its catalog is read on activation.
 */
@Component(
    name = "org.fensavia.pipeline.modules.impl.Module_common_utils",
    service = { Module.class }
)
public class Module_common_utils extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_common_utils.class);
    private XmlCatalogParser catalogParser;

    public Module_common_utils() {
        super("common-utils", "3.4.0", "Common utilities");
    }

    // The reference is static and mandatory, so setParser runs once before init. With no unbind
    // method, the field stays set.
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
        // Needs catalogParser to be bound already, which the mandatory reference guarantees before
        // activation.
        parseCatalog(this, catalogParser);
        logger.debug("Module " + getName() + " initialized");
    }

    public void resolveDependencies() {
    }
}
