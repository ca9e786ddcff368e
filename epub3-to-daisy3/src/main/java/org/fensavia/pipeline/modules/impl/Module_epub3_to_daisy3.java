/*
 * Registers the epub3-to-daisy3 module as an OSGi Module service and loads its components only
 * after the modules they rely on are found. The framework binds the parser and registry. Then
 * init(), the activate method, parses the catalog into a scratch module, copies its entities, and
 * queues each component behind an entry in components whose supplier returns null.
 * resolveDependencies() later drains that queue through addComponent. addComponent checks the
 * library.xpl component's dependencies against version ranges before handing it to the base class.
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
    name = "org.fensavia.pipeline.modules.impl.Module_epub3_to_daisy3",
    service = { Module.class }
)
public class Module_epub3_to_daisy3 extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_epub3_to_daisy3.class);
    // Set once a full resolve has finished; later calls then return at once.
    private boolean initialized = false;
    private XmlCatalogParser catalogParser;
    private ModuleRegistry moduleRegistry;
    // Components still waiting to be added, filled by init().
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
    // Components whose addComponent call is in progress, which a nested call can take back.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();

    public Module_epub3_to_daisy3() {
        super("epub3-to-daisy3", "1.0.13", "EPUB 3 to DAISY 3");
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

    // Asks the registry for a module holding the component URI within the version range; a null
    // answer becomes a ResolutionException.
    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
    }

    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());
        // Scratch module whose logger discards everything and whose resolveDependencies does
        // nothing, used only to hold the parsed catalog.
        Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
            public void resolveDependencies() {}
            public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
        };
        // Parsing into the scratch module keeps the components out of this module until their
        // dependencies have been checked.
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
        // Example: the outer call polls A and marks it in progress. If adding A leads to a nested
        // call, that call adds any queued components. Once its queue is empty, it moves A back,
        // adds A itself, and sets initialized.
        while (true) {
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
            // Removing from both lists keeps a component out of later rounds, even if a nested
            // call put it back in the queue.
            componentsBeingAdded.remove(c);
            componentsToAdd.remove(c);
        }
        // Reached only when the queue and the in-progress list are both empty.
        initialized = true;
    }

    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        try {
            // Only the library.xpl component has dependencies checked; every other component goes
            // straight to the base class.
            if ("http://www.fensavia.org/pipeline/modules/epub3-to-daisy3/library.xpl".equals(component.getURI().toString())) {
                // The checks run in order and stop at the first unresolved one. Each range is
                // written in interval notation, here from 5.0.0 inclusive up to 6.0.0 exclusive.
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-to-dtbook/library.xpl", "[2.0.9,3.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl", "[4.2.1,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
            }
        } catch (ResolutionException re) {
            // The component is not added; returning false also skips the "Loaded component" log in
            // resolveDependencies.
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }
        return super.addComponent(component);
    }
}
