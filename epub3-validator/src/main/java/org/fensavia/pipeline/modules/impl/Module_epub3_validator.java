/*
 * Registers the epub3-validator module as an OSGi Module service and gets a catalog parser and the
 * module registry injected as mandatory static references. Resource lookups go to the superclass.
 * When the resolved URL is the validator script, the module first asks the registry for the
 * epub-utils library component within a version range, and turns a failed lookup into a
 * NoSuchFileException. Dependency checking is therefore deferred until the script is actually
 * requested, while resolveDependencies itself only logs.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
import java.net.URL;
import java.nio.file.NoSuchFileException;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.fensavia.pipeline.modules.ResolutionException;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
        name = "org.fensavia.pipeline.modules.impl.Module_epub3_validator",
        service = {
                Module.class
        }
)
public class Module_epub3_validator
        extends
        Module {
    
    private static final Logger logger = LoggerFactory.getLogger(Module_epub3_validator.class);
    
    
    public Module_epub3_validator() {
        // Passes the module name, version and description to the Module base constructor.
        super("epub3-validator","2.0.10","DAISY Pipeline 2 module :: EPUB 3 Validator");
    }
    
    /* ====================================================
     * Fields
     * ==================================================== */

    private XmlCatalogParser catalogParser;

    /* ====================================================
     * Reference methods
     * ==================================================== */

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

    /* ====================================================
     * Methods
     * ==================================================== */
     
    private ModuleRegistry moduleRegistry;
     
    // With mandatory cardinality, the component is not activated until both services are bound.
    // With static policy, a change of service recreates the component rather than calling the
    // setter again. The "-" value means no unbind method is used.
    @Reference(
        name = "ModuleRegistry",
        unbind = "-",
        service = ModuleRegistry.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC)
    public void setModuleRegistry(ModuleRegistry registry) {
        this.moduleRegistry = registry;
    }
    
    // Only checks that a matching module exists; the returned module is discarded, and a null
    // result from the registry is reported as a ResolutionException carrying the URI and range.
    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        Module module = moduleRegistry.getModuleByComponent(URI.create(uri), versionRange);
        if (module == null)
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
    }
    
    public void resolveDependencies() {
        // Nothing is checked here; the epub-utils requirement is verified lazily in getResource.
        logger.debug("No dependencies to resolve for module " + getName());
    }        

    /* ====================================================
     * Get Resources
     * Returns the URL of the resource at the given path.
     * Loading the epub3-validator script first checks that
     * the epub-utils library it depends on is available.
     * ==================================================== */

    private URL scriptResource = null;

    @Override
    public URL getResource(final String path) throws NoSuchFileException {
        // A NoSuchFileException from the superclass propagates unchanged, before any dependency
        // check.
        URL url = super.getResource(path);
        try {
            // The script URL is looked up once through the superclass, using the relative path,
            // and then cached for equality comparisons.
            if (scriptResource == null)
                scriptResource = super.getResource("../xml/xproc/epub3-validator.xpl");
            // Any resource other than the validator script is returned without checking
            // dependencies.
            if (!url.equals(scriptResource))
                return url;
            // The range "[2.4.0,3.0.0)" accepts 2.4.0 up to, but not including, 3.0.0, so 2.9.1
            // matches while 3.0.0 does not.
            tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl","[2.4.0,3.0.0)");
            return url;
        } catch (ResolutionException re) {
            // The resolution failure is reported as a missing resource, with the path, module name
            // and reason in the message.
            throw new NoSuchFileException("Resource " + path + " in module " + getName() + " can not be loaded: " + re.getMessage());
        }
    }
}
