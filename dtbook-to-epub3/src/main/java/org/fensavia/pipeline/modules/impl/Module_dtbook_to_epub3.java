/*
 * Registers the DTBook-to-EPUB-3 module as an OSGi Module service, which loads its catalog when
 * activated and checks its dependencies on other modules later. After both references are
 * injected, init parses the catalog into a throwaway module, copies its entities and queues each
 * component behind a placeholder. resolveDependencies then works through that queue, and
 * addComponent admits a component only if the registry finds every dependency it lists within the
 * required version range. init must run before resolveDependencies, and once resolution finishes
 * the initialized flag makes later calls do nothing.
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

/**
 * dtbook-to-epub3 module.
 */
@Component(
    name = "org.fensavia.pipeline.modules.impl.Module_dtbook_to_epub3",
    service = { Module.class }
)
public class Module_dtbook_to_epub3 extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_dtbook_to_epub3.class);

    // Set to true only when both queues are empty, so a finished resolution is not repeated.
    private boolean initialized = false;
    private XmlCatalogParser catalogParser;
    private ModuleRegistry moduleRegistry;
    // Components read from the catalog that have not yet been checked; init fills it and
    // resolveDependencies empties it.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
    // Holds the component currently inside addComponent, so a nested call to resolveDependencies
    // can tell it is running inside an outer one.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();

    public Module_dtbook_to_epub3() {
        super("dtbook-to-epub3", "2.8.0", "DAISY Pipeline 2 module :: DTBook to EPUB 3");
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

    // Fails when the registry has no module providing the URI within the range; for example
    // "[8.0.0,9.0.0)" accepts 8.0.0 up to but not including 9.0.0.
    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
    }

    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());
        // temporary module used only to parse the catalog
        Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
                // Resolution and logging are turned off here, so parsing the catalog does no
                // dependency checks and writes nothing through the throwaway module.
                public void resolveDependencies() {}
                public Logger getLogger() {
                    return NOPLogger.NOP_LOGGER;
                }
            };
        Module.parseCatalog(tmpModule, catalogParser);
        for (String e : tmpModule.getEntities()) {
            addEntity(tmpModule.getEntity(e));
            logger.debug("Loaded entity: " + e);
        }
        for (URI c : tmpModule.getComponents()) {
            // placeholder until the component is added in resolveDependencies()
            components.put(c, () -> null);
            componentsToAdd.add(tmpModule.getComponent(c));
        }
        logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
    }

    @Override
    public void resolveDependencies() {
        if (!initialized) {
            // A non-empty in-progress list means an outer call is still inside addComponent, which
            // can happen if a registry lookup calls back into this module.
            boolean recursive = !componentsBeingAdded.isEmpty();
            if (recursive)
                logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
            else
                logger.debug("Resolving dependencies of module " + getName());
            while (true) {
                if (componentsToAdd.isEmpty()) {
                    // In a nested call, the outer call's in-progress component is queued again and
                    // re-checked here before the module is marked initialized.
                    if (!componentsBeingAdded.isEmpty()) {
                        componentsToAdd.addAll(componentsBeingAdded);
                        componentsBeingAdded.clear();
                    } else {
                        if (!initialized)
                            logger.debug("Done resolving dependencies of module " + getName());
                        initialized = true;
                        return;
                    }
                }
                // Each component is tried exactly once per pass; a component whose addComponent
                // returns false is dropped and not retried.
                org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
                componentsBeingAdded.add(c);
                if (addComponent(c))
                    logger.debug("Loaded component: " + c.getURI());
                componentsBeingAdded.remove(c);
                // Also removed from the pending queue, because a nested call may have queued it
                // again while addComponent was running.
                componentsToAdd.remove(c);
            }
        }
    }

    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        String name = component.getURI().toString();
        try {
            // Dependencies are chosen by exact URI match; a component whose URI matches neither
            // branch goes straight to the superclass with no checks.
            if ("http://www.fensavia.org/pipeline/modules/dtbook-to-epub3/dtbook-to-epub3.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-to-epub3/library.xpl", "[2.7.0,3.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.1.0,7.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-to-zedai/library.xpl", "[4.2.0,5.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
            } else if ("http://www.fensavia.org/pipeline/modules/dtbook-to-epub3/library.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-to-epub3/library.xpl", "[2.7.0,3.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-to-zedai/library.xpl", "[4.2.0,5.0.0)");
            }
        } catch (ResolutionException re) {
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }
        // Reached only after every listed dependency has resolved.
        return super.addComponent(component);
    }
}
