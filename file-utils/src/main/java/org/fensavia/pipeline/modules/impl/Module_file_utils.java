/*
 * Registers the file utilities as an OSGi Module service. The declarative services runtime injects
 * the XmlCatalogParser through setParser before it calls activate, which reads this module's
 * catalog into it with parseCatalog. resolveDependencies has nothing to do.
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
 * File utilities: a module with no dependencies on other modules; its catalog is read on activation.
 */
@Component(
    name = "org.fensavia.pipeline.modules.impl.Module_file_utils",
    service = { Module.class }
)
public class Module_file_utils extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_file_utils.class);
    private XmlCatalogParser catalogParser;

    public Module_file_utils() {
        super("file-utils", "5.0.0", "File utilities");
    }

    // Static and mandatory means activation waits until a parser is bound; unbind "-" declares no
    // unbind method.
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
    protected void activate() {
        // Needs catalogParser set, which the static mandatory reference ensures before activation.
        parseCatalog(this, catalogParser);
        logger.debug("Module " + getName() + " initialized");
    }

    public void resolveDependencies() {
    }
}
