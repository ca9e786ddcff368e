/*
 * Registers a pipeline module as an OSGi service and loads its contents in two phases. On
 * activation it parses the module's XML catalog into a throwaway module, copies the entities
 * across and queues every component behind a placeholder. A later call to resolveDependencies
 * drains that queue. Before the main conversion component is added, each library component it
 * needs must be found in the module registry within the required version range. The state that
 * carries work across the two phases and across nested calls is the two component lists and the
 * initialized flag.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
import java.util.LinkedList;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.fensavia.pipeline.modules.ResolutionException;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLogger;

@Component(name = "org.fensavia.pipeline.modules.impl.Module_daisy202_to_epub3", service={ Module.class } )
public class Module_daisy202_to_epub3 extends Module  {

    private static final Logger logger = LoggerFactory.getLogger(Module_daisy202_to_epub3.class);
    
    // The name, version and title passed here are also reused by init for the temporary parse
    // target.
    public Module_daisy202_to_epub3() {
        super("daisy202-to-epub3",
              "2.1.5",
              "DAISY Pipeline 2 module :: DAISY 2.02 to EPUB 3");
    }

    // Set once the first resolveDependencies call finishes, so every later call does nothing.
    private boolean initialized = false;
    private XmlCatalogParser catalogParser;
    private ModuleRegistry moduleRegistry;
    // Components parsed from the catalog that still wait to be added.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
    // Components whose addComponent call is in progress, so a nested resolveDependencies call can
    // tell it is nested and pick them up again.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();

    // With a mandatory static reference, the component is activated only after both parser and
    // registry are bound, so init and addComponent can use them; "-" means no unbind method.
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

    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        // A null result means no registered module offers the URI within the range; for example
        // "[3.4.0,4.0.0)" accepts 3.4.0 up to but excluding 4.0.0.
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null) {
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
        }
    }

    @Activate
    protected void init() {
        
        logger.debug("Initializing module " + getName());
        
        // Parse target with no dependency work and a silent logger, so parsing cannot trigger
        // resolution or log through this module.
        Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
                public void resolveDependencies() {}
                public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
            };
        
        parseCatalog(tmpModule, catalogParser);

        for (String e : tmpModule.getEntities())
        {
            addEntity(tmpModule.getEntity(e));
            logger.debug("Loaded entity: " + e);
        }

        // components are registered with a placeholder until their dependencies are resolved
        for (URI c : tmpModule.getComponents())
        {
            components.put(c, () -> { return null; });
            // The real component is kept aside and added only in resolveDependencies.
            componentsToAdd.add(tmpModule.getComponent(c));
        }

        logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
        
    }

    /**
     * Add each pending component of this module. The pending components are kept in lists on the
     * heap, so that a recursive call (through {@link #addComponent}) continues where the outer call
     * left off.
     */
    public void resolveDependencies() {
        if (!initialized) {

            boolean recursive = !componentsBeingAdded.isEmpty();
            if (recursive)
                logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
            else
                logger.debug("Resolving dependencies of module " + getName());

            while (true) {
                // An empty pending list with work still in progress only happens in a nested call,
                // which re-queues the in-progress components and handles them itself.
                if (componentsToAdd.isEmpty()) {
                    if (componentsBeingAdded.isEmpty()) {
                        break;
                    } else {
                        // re-check components that were still being added
                        componentsToAdd.addAll(componentsBeingAdded);
                        componentsBeingAdded.clear();
                    }
                }
                org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
                componentsBeingAdded.add(c);
                if (addComponent(c))
                    logger.debug("Loaded component: " + c.getURI());
                // Removing from both lists covers the case where a nested call re-queued c while
                // it was being added.
                componentsBeingAdded.remove(c);
                componentsToAdd.remove(c);
            }
            // False only in the outermost finishing call that no nested call has already
            // completed, so the done message is logged at most once.
            if (!initialized)
                logger.debug("Done resolving dependencies of module " + getName());
            initialized = true;
        }
    }

    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        String name = component.getURI().toString();
        try {
            // Only the main conversion component has dependency checks; any other component goes
            // straight to the inherited add.
            if ("http://www.fensavia.org/pipeline/modules/daisy202-to-epub3/daisy202-to-epub3.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.1,3.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl", "[1.6.6,2.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
            }
        } catch (ResolutionException re) {
            // The first missing dependency stops the remaining checks, and the component is not
            // added.
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }
        return super.addComponent(component);
    }

}
