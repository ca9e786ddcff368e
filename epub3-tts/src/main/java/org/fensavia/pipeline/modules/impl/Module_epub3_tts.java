/*
 * Registers the epub3-tts module as an OSGi Module service and defers adding its components until
 * resolveDependencies() runs. init(), run on activation after the parser and registry are bound,
 * parses the catalog into a scratch module. It copies the scratch module's entities, then reserves
 * each component URI and queues the component. Queued components are added through the inherited
 * addComponent, as no override is made here.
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

@Component(
    name = "org.fensavia.pipeline.modules.impl.Module_epub3_tts",
    service = { Module.class }
)
public class Module_epub3_tts extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_epub3_tts.class);
    // Becomes true after the first complete resolve, turning later calls into no-ops.
    private boolean initialized = false;
    private XmlCatalogParser catalogParser;
    private ModuleRegistry moduleRegistry;
    // Queue of components that init() found and that have not yet been added.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
    // Components whose addition is under way, tracked so that a nested call can finish them.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();

    public Module_epub3_tts() {
        super("epub3-tts", "2.0.3", "EPUB 3 speech");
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

    // Throws when the registry finds no module with that component in the given version range.
    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
    }

    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());
        // Throwaway module that logs nothing, used only as a target for parsing.
        Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
            public void resolveDependencies() {}
            public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
        };
        // Parsing into the scratch module instead of this one defers adding components until
        // dependency resolution.
        parseCatalog(tmpModule, catalogParser);
        for (String e : tmpModule.getEntities())
            addEntity(tmpModule.getEntity(e));
        for (URI c : tmpModule.getComponents()) {
            // added in resolveDependencies(), once their dependencies are resolved
            components.put(c, () -> null);
            componentsToAdd.add(tmpModule.getComponent(c));
        }
    }

    public void resolveDependencies() {
        if (initialized)
            return;
        logger.debug("Resolving dependencies of module " + getName());
        while (true) {
            // Example: if adding A leads to a nested call, that call drains the queue, then
            // re-queues A, adds it, and marks the module initialized.
            if (componentsToAdd.isEmpty()) {
                if (componentsBeingAdded.isEmpty())
                    break;
                // a recursive call: take over the components that outer calls are adding
                componentsToAdd.addAll(componentsBeingAdded);
                componentsBeingAdded.clear();
            }
            org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
            componentsBeingAdded.add(c);
            if (addComponent(c))
                logger.debug("Loaded component: " + c.getURI());
            // Dropping the component from both lists prevents it being processed again after a
            // nested call re-queued it.
            componentsBeingAdded.remove(c);
            componentsToAdd.remove(c);
        }
        // Set only once neither list has anything left.
        initialized = true;
    }
}
