/*
 * Represents the html-to-pef pipeline module and loads its components in two stages. Activation
 * reads the module's XML catalog into a temporary module, copies its entities across, and queues
 * each catalog component while registering its URI. A later call to resolveDependencies drains
 * that queue. For each component, the overridden addComponent first asks the module registry
 * whether every required library module exists within an accepted version range, and adds the
 * component only if all of them are found. The catalog parser and the registry are injected before
 * activation and are used by both stages.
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
    name = "org.fensavia.pipeline.modules.impl.Module_html_to_pef",
    service = { Module.class }
)
public class Module_html_to_pef extends Module {
    
    private static final Logger logger = LoggerFactory.getLogger(Module_html_to_pef.class);
    
    // Set once the queue has been fully drained; after that, resolveDependencies returns
    // immediately.
    private boolean initialized = false;
    private XmlCatalogParser catalogParser;
    private ModuleRegistry moduleRegistry;
    // Catalog components still waiting for addComponent; init fills this list and
    // resolveDependencies consumes it.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
    // Components whose addComponent call is in progress; if this list is non-empty when
    // resolveDependencies starts, the call is re-entrant.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();
    
    public Module_html_to_pef() {
        super("html-to-pef",
              "9.0.0",
              "DAISY Pipeline 2 module :: HTML to PEF");
    }
    
    
    // A mandatory static reference with no unbind method, so the parser is set once before
    // activation and is never cleared.
    @Reference(
        name = "XmlCatalogParser",
        unbind = "-",
        service = XmlCatalogParser.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setParser(XmlCatalogParser parser) {
        this.catalogParser = parser;
    }
    
    @Reference(
        name = "ModuleRegistry",
        unbind = "-",
        service = ModuleRegistry.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setModuleRegistry(ModuleRegistry registry) {
        this.moduleRegistry = registry;
    }
    
    // Asks the registry for a module that provides the component URI within the given range. A
    // null answer becomes a ResolutionException naming both, which addComponent catches.
    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
    }
    
    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());
        // An anonymous module with an empty resolveDependencies and a silent logger, so parsing
        // the catalog neither logs nor starts resolution; only its entities and components are
        // copied out.
        Module tmpModule = new Module(getName(), getVersion(), getTitle()) { public void resolveDependencies() {}
                                                                             public Logger getLogger() { return NOPLogger.NOP_LOGGER; }};
        Module.parseCatalog(tmpModule, catalogParser);
        for (String e: tmpModule.getEntities()) {
            addEntity(tmpModule.getEntity(e));
            logger.debug("Loaded entity: " + e);
        }
        for (URI c: tmpModule.getComponents()) {
            // Each URI goes into the inherited components map with a supplier that returns null,
            // before its real component has been added.
            components.put(c, new Supplier<org.fensavia.pipeline.modules.Component>() { public org.fensavia.pipeline.modules.Component get() { return null; }});
            componentsToAdd.add(tmpModule.getComponent(c));
        }
        logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
    }
    
    public void resolveDependencies() {
        if (!initialized) {
            // True when an addComponent call further up the stack led back here; only the log text
            // differs.
            boolean recursive = !componentsBeingAdded.isEmpty();
            if (recursive)
                logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
            else
                logger.debug("Resolving dependencies of module " + getName());
            while (true) {
                // When the queue is empty, components still marked in progress are put back into
                // the queue and the loop continues; only when both lists are empty is the module
                // marked initialized.
                if (componentsToAdd.isEmpty()) {
                    if (componentsBeingAdded.isEmpty()) {
                        if (!initialized) {
                            logger.debug("Done resolving dependencies of module " + getName());
                        }
                        initialized = true;
                        return;
                    } else {
                        componentsToAdd.addAll(componentsBeingAdded);
                        componentsBeingAdded.clear();
                    }
                }
                // The component is taken off the queue and marked in progress for the duration of
                // addComponent, so a nested call can see it. Afterwards it is removed from both
                // lists whether or not it was added.
                org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
                componentsBeingAdded.add(c);
                if (addComponent(c))
                    logger.debug("Loaded component: " + c.getURI());
                componentsBeingAdded.remove(c);
                componentsToAdd.remove(c);
            }
        }
    }
    
    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        // Dependency checks apply only to the two URIs below; any other component goes straight to
        // the inherited addComponent.
        String name = component.getURI().toString();
        try {
            if ("http://www.fensavia.org/pipeline/modules/braille/html-to-pef/html-to-pef.xpl".equals(name)) {
                // Ranges use interval notation: [7.0.0,8.0.0) accepts 7.0.0 up to but excluding
                // 8.0.0, so a registered 7.4.2 passes and 8.0.0 fails.
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/common-utils/library.xpl", "[7.0.0,8.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.5.0,7.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.3.1,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/pef-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-to-epub3/library.xpl", "[2.5.1,3.0.0)");
            } else if ("http://www.fensavia.org/pipeline/modules/braille/html-to-pef/library.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/common-utils/library.xpl", "[7.0.0,8.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.3.1,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/pef-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-to-epub3/library.xpl", "[2.5.1,3.0.0)");
            }
        } catch (ResolutionException re) {
            // The first missing dependency ends the checks. The component is logged as not
            // loadable and left out, and resolveDependencies still drops it from the queue.
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }
        return super.addComponent(component);
    }
    
}
