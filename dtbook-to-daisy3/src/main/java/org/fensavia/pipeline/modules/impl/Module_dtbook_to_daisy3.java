/*
 * Registers a pipeline module as an OSGi service: its entities and components are read from an XML
 * catalog at activation, and the components are installed later, once their dependencies can be
 * checked. init parses the catalog into a throwaway Module, copies its entities, and queues each
 * component while listing its URI in components with a placeholder. resolveDependencies drains
 * that queue through addComponent, which checks that the required library components exist in the
 * ModuleRegistry before delegating to the superclass. Both references are mandatory and static, so
 * they are bound before init runs.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
import java.util.LinkedList;
import java.util.function.Supplier;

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

@Component(
    name = "org.fensavia.pipeline.modules.impl.Module_dtbook_to_daisy3",
    service = { Module.class }
)
public class Module_dtbook_to_daisy3 extends Module {
    private static final Logger logger = LoggerFactory.getLogger(Module_dtbook_to_daisy3.class);
    // Set only when resolveDependencies finishes, so later calls do nothing.
    private boolean initialized = false;
    private XmlCatalogParser catalogParser;

    public Module_dtbook_to_daisy3() {
        // init reuses this name, version and title for the temporary module it parses the catalog
        // into.
        super("dtbook-to-daisy3","4.1.0","DAISY Pipeline 2 module :: DTBook to DAISY 3");
    }

    @Reference(
        name = "XmlCatalogParser",
        unbind = "-",
        service = XmlCatalogParser.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setParser(XmlCatalogParser p) {
            catalogParser = p;
    }

    private ModuleRegistry moduleRegistry;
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

    // The URI and version range string go to the registry unchanged; a null result means no module
    // supplies that component within the range, and this is reported as a ResolutionException.
    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
    }

    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());
        // The temporary module has an empty resolveDependencies and a no-op logger, so parsing the
        // catalog through it neither resolves anything nor logs.
        Module tmpModule = new Module(getName(),getVersion(),getTitle()) {
            public void resolveDependencies() {}    
            public Logger getLogger() {
                return NOPLogger.NOP_LOGGER;
            }
        };
        // Fills the temporary module with the catalog's entities and components; only those are
        // copied into this module below.
        Module.parseCatalog(tmpModule, catalogParser);

        for (String e : tmpModule.getEntities()) {
            addEntity(tmpModule.getEntity(e));
            logger.debug("Loaded entity: " + e);
        }
        for (URI c : tmpModule.getComponents()) {
            // The supplier returns null, so the URI is already listed among the components while
            // the real component waits in componentsToAdd.
            components.put(c, new Supplier<org.fensavia.pipeline.modules.Component>() {
                public org.fensavia.pipeline.modules.Component get() { return null; }});
            componentsToAdd.add(tmpModule.getComponent(c));
        }
        logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
    }

    // Components still waiting for addComponent; init fills it and resolveDependencies empties it.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd
        = new LinkedList<org.fensavia.pipeline.modules.Component>();
    // Holds the component whose addComponent call is in progress; if it is not empty on entry,
    // resolveDependencies has been re-entered.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded
        = new LinkedList<org.fensavia.pipeline.modules.Component>();

    public void resolveDependencies() {
        if (!initialized) {
            // A re-entrant call happens while an outer call is still inside addComponent, for
            // example during a registry lookup; it only changes which debug message is logged.
            boolean recursive = !componentsBeingAdded.isEmpty();
            if (recursive)
                logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
            else
                logger.debug("Resolving dependencies of module " + getName());
            while (true) {
                // When the queue is empty, components left over from an unfinished outer call are
                // put back and processed too, so the loop ends only when both lists are empty.
                if (componentsToAdd.isEmpty())
                    if (componentsBeingAdded.isEmpty())
                        break;
                    else {
                        componentsToAdd.addAll(componentsBeingAdded);
                        componentsBeingAdded.clear();
                    }
                org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
                // The component is marked as in progress before addComponent so that a nested call
                // can see it.
                componentsBeingAdded.add(c);
                if (addComponent(c))
                    logger.debug("Loaded component: " + c.getURI());
                // Removing from both lists drops any copy a nested call re-queued; a component
                // whose addComponent returned false is not retried.
                componentsBeingAdded.remove(c);
                componentsToAdd.remove(c);
            }
            // A nested call may already have set initialized, in which case the outer call skips
            // the completion message.
            if (!initialized)
                logger.debug("Done resolving dependencies of module " + getName());
            initialized = true;
        }
    }

    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        // Only the two URIs below have dependency checks; any other component goes straight to
        // super.addComponent.
        String name = component.getURI().toString();
        try {
            if ("http://www.fensavia.org/pipeline/modules/dtbook-to-daisy3/library.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl", "[4.2.1,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
            } else if ("http://www.fensavia.org/pipeline/modules/dtbook-to-daisy3/dtbook-to-daisy3.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl", "[4.2.1,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.1.0,7.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
            }
        } catch (ResolutionException re) {
            // Returning false here means super.addComponent is never called for a component with a
            // missing dependency.
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }
        return super.addComponent(component);
    }
}
