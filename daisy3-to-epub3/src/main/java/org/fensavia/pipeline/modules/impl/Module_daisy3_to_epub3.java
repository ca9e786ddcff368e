/*
 * An OSGi component that registers the daisy3-to-epub3 pipeline module and loads its catalog
 * contents in two phases. On activation it reads the XML catalog into a throwaway module, copies
 * the entities over at once and queues every component. Later, resolveDependencies drains that
 * queue through addComponent. For the two known step-library URIs, addComponent first checks in
 * the module registry that each required component exists within its version range. Both
 * references must be bound before init runs.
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
    name = "org.fensavia.pipeline.modules.impl.Module_daisy3_to_epub3",
    service = {
        Module.class
    }
)
public class Module_daisy3_to_epub3 extends org.fensavia.pipeline.modules.Module {

    private final static Logger logger = LoggerFactory.getLogger(Module_daisy3_to_epub3.class);
    // Set once the queue has been fully drained; after that resolveDependencies does nothing.
    private boolean initialized = false;
    private XmlCatalogParser catalogParser;
    private ModuleRegistry moduleRegistry;
    // Components from the catalog that are still waiting to be added; filled by init and drained
    // by resolveDependencies.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
    // Components whose addComponent call is in progress, so that a nested resolveDependencies call
    // can tell it is running inside an outer one.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();

    public Module_daisy3_to_epub3() {
        super("daisy3-to-epub3", "3.1.5", "DAISY Pipeline 2 module :: DAISY 3 to EPUB 3");
    }

    // A static, mandatory reference with no unbind method, so the parser is set before init is
    // activated.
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

    // throws if no registered module provides the component within the version range
    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        // The registry's answer is only null-checked; any module that provides the URI within the
        // range counts as resolved.
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
    }

    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());

        // A temporary module with a no-op resolveDependencies and a silent logger, so parsing the
        // catalog fills it rather than this module.
        org.fensavia.pipeline.modules.Module tmpModule = new org.fensavia.pipeline.modules.Module(
                getName(),
                getVersion(),
                getTitle()) {
                @Override public void resolveDependencies() {}
                @Override public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
        };
        parseCatalog(tmpModule, catalogParser);
        for (String e : tmpModule.getEntities()) {
            addEntity(tmpModule.getEntity(e));
            logger.debug("Loaded entity: " + e);
        }
        for (URI c : tmpModule.getComponents()) {
            // placeholder until the component is added in resolveDependencies()
            components.put(c, () -> null);
            // The real component is kept aside and only added during resolveDependencies, once the
            // dependencies it needs can be checked.
            componentsToAdd.add(tmpModule.getComponent(c));
        }
        logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
    }

    @Override
    public void resolveDependencies() {
        if (!initialized) {
            // A non-empty in-progress list means an outer call is still inside addComponent for
            // this module.
            boolean recursive = !componentsBeingAdded.isEmpty();
            if (recursive)
                logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
            else
                logger.debug("Resolving dependencies of module " + getName());
            while (true) {
                if (componentsToAdd.isEmpty()) {
                    if (componentsBeingAdded.isEmpty()) {
                        // A nested call may already have set the flag, in which case the message
                        // is not logged a second time.
                        if (!initialized)
                            logger.debug("Done resolving dependencies of module " + getName());
                        initialized = true;
                        return;
                    } else {
                        // An empty queue with components still in progress happens in a nested
                        // call; those components are re-queued so that this call finishes them.
                        componentsToAdd.addAll(componentsBeingAdded);
                        componentsBeingAdded.clear();
                    }
                }
                // poll removes the head of the queue, so each pass takes the oldest waiting
                // component.
                org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
                componentsBeingAdded.add(c);
                if (addComponent(c))
                    logger.debug("Loaded component: " + c.getURI());
                componentsBeingAdded.remove(c);
                // Drops any copy of the same component that a nested call re-queued, so a
                // component that is done is not processed again.
                componentsToAdd.remove(c);
            }
        }
    }

    // Returns false and skips registration when a dependency is missing, so only components whose
    // checks pass reach the base class.
    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        String name = component.getURI().toString();
        try {
            // resolve dependencies
            if ("http://www.fensavia.org/pipeline/modules/daisy3-to-epub3/library.xpl".equals(name)) {
                // Ranges use interval notation; "[3.4.0,4.0.0)" accepts 3.4.0 up to, but not
                // including, 4.0.0. The checks stop at the first missing dependency.
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-to-html/library.xpl", "[4.0.7,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
            } else if ("http://www.fensavia.org/pipeline/modules/daisy3-to-epub3/daisy3-to-epub3.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl", "[4.2.1,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-to-html/library.xpl", "[4.0.7,5.0.0)");
            }
        } catch (ResolutionException re) {
            // A failed component is logged as a warning and left out; the other components are
            // still added.
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }

        // Any URI other than the two step libraries above reaches this line with no dependency
        // check.
        return super.addComponent(component);
    }
}
