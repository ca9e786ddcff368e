/*
 * Describes one pipeline module by name, version and title, and checks that the modules its main
 * XProc script imports are present before that script is handed out. The container injects a
 * catalog parser and the module registry through static mandatory references. getResource then
 * resolves each requested path through the base class. When the result is the script, it asks the
 * registry for each library URI within a version range and turns the first failure into a
 * NoSuchFileException. The script's URL is looked up once and cached in a field.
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

/**
 * Class that represent my module.
 */
@Component(
    name = "org.fensavia.pipeline.modules.impl.Module_daisy3_to_mp3",
    service = { Module.class }
)
public class Module_daisy3_to_mp3 extends Module {
    private static final Logger logger = LoggerFactory.getLogger(org.fensavia.pipeline.modules.impl.Module_daisy3_to_mp3.class);
    private XmlCatalogParser catalogParser;
    private ModuleRegistry moduleRegistry;
    
    public Module_daisy3_to_mp3(){
        super("daisy3-to-mp3",
              "1.2.10",
              "DAISY Pipeline 2 module :: DAISY 3 to MP3");
    }

    // With unbind "-" there is no unbind method; under a static, mandatory reference the component
    // is deactivated rather than rebound when the service goes away, so each field is set once per
    // instance.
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

    @Reference(
        name = "ModuleRegistry",
        unbind = "-",
        service = ModuleRegistry.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setModuleRegistry(ModuleRegistry registry) {
        moduleRegistry = registry;
    }

    // Asks the registry for a module providing the component URI within an OSGi version range,
    // e.g. "[3.4.0,4.0.0)" accepts 3.4.0 up to but excluding 4.0.0; a null result becomes a
    // ResolutionException naming both.
    private void tryResolveComponent(String uri, String versionRange)
            throws ResolutionException {
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange)
                == null) {
            throw new ResolutionException("Unresolved dependency " + uri
                    + " with version=" + versionRange);
        }
    }

    /**
     * Logs that this module has no dependencies to resolve.
     */
    public void resolveDependencies() {
        // The real dependency checks run lazily in getResource, only when the script itself is
        // requested.
        logger.debug("No dependencies to resolve for module " + getName());
    }
    // Cached URL of the script, null until the first getResource call fills it.
    private URL scriptResource = null;
    
    /**
     * Gets a file from this module.
     */
    @Override
    public URL getResource(String path) throws NoSuchFileException {
        // The base lookup runs first, so a failure there surfaces before any dependency check is
        // made.
        URL url = super.getResource(path);
        
        try {
            if (scriptResource == null) {
                // Resolved through the same base lookup so it can be compared with the requested
                // URL by equality.
                scriptResource = super.getResource("../xml/daisy3-to-mp3.script.xpl");
            }
            // Only the script triggers the checks; every other resource is returned without
            // consulting the registry.
            if (url.equals(scriptResource)) {
                // Checked in sequence; the first unresolved library throws, and the ones after it
                // are not checked.
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl", "[4.2.1,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl", "[4.0.4,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/audio-common/library.xpl", "[5.1.8,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
            }
        } catch (ResolutionException re) {
              // Wrapping keeps the method's declared exception type, so a missing dependency looks
              // to callers like an unloadable script, with the registry's message appended.
              throw new NoSuchFileException("Resource " + path + " in module " + this.getName() + " can not be loaded: " + re.getMessage());
        }

        return url;
    }
}
