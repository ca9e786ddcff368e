/*
 * Registers the zedai-to-epub3 pipeline module as an OSGi service and loads its catalog contents
 * in two phases. On activation, init parses the XML catalog into a throwaway module, copies its
 * entities over at once, and queues its components behind placeholder entries. A later
 * resolveDependencies call drains that queue and hands each component to addComponent.
 * addComponent first checks the module registry for every dependency the component is known to
 * need, and only then passes it to the base class. Components with a missing dependency are logged
 * and skipped.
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
    name = "org.fensavia.pipeline.modules.impl.Module_zedai_to_epub3",
    service = { Module.class }
)
public class Module_zedai_to_epub3 extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_zedai_to_epub3.class);

    public Module_zedai_to_epub3() {
        super("zedai-to-epub3", "2.7.0", "DAISY Pipeline 2 module :: ZedAI to EPUB 3");
    }

    // Becomes true once a full resolveDependencies pass completes; after that, further calls do
    // nothing.
    private boolean initialized = false;
    private XmlCatalogParser catalogParser = null;
    private ModuleRegistry moduleRegistry = null;

    // Both references are mandatory and static, so Declarative Services binds the parser and the
    // registry before calling init; "-" means there is no unbind method.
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

    // A null lookup result means no registered module provides the URI within the range, and it is
    // turned into a ResolutionException carrying the URI and range.
    private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
            throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
    }

    // componentsToAdd holds catalog components not yet handed to addComponent;
    // componentsBeingAdded holds those whose addComponent call is still in progress.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();

    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());

        /*
         * Instantiate a temporary module into which the catalog is parsed
         */
        Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
                public void resolveDependencies() {}
                public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
            };

        Module.parseCatalog(tmpModule, catalogParser);

        /*
         * Add the entities of the temporary module to the actual module.
         */
        for (String e : tmpModule.getEntities()) {
            addEntity(tmpModule.getEntity(e));
            logger.debug("Loaded entity: " + e);
        }

        /*
         * Register the component URIs with placeholder suppliers, as not all
         * dependencies may have been resolved yet. The components themselves
         * will be added when calling resolveDependencies().
         */
        for (URI c : tmpModule.getComponents()) {
            // The URI is made known right away with a supplier that yields null; the real
            // component goes into the queue until its dependencies can be checked.
            components.put(c, () -> null);
            componentsToAdd.add(tmpModule.getComponent(c));
        }

        logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
    }

    /**
     * Load all components in this module for which the dependencies are
     * available in the module registry.
     */
    public void resolveDependencies() {
        if (!initialized) {
            // The list is non-empty only when this call comes from inside an outer call's
            // addComponent.
            boolean recursive = !componentsBeingAdded.isEmpty();
            if (recursive)
                logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
            else
                logger.debug("Resolving dependencies of module " + getName());

            while (true) {
                // When the queue is empty but components are still marked in progress, those are
                // moved back into the queue so the loop goes on; the loop ends only when both
                // lists are empty.
                if (componentsToAdd.isEmpty()) {
                    if (componentsBeingAdded.isEmpty())
                        break;
                    else {
                        // continue while components remain
                        componentsToAdd.addAll(componentsBeingAdded);
                        componentsBeingAdded.clear();
                    }
                }
                org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
                componentsBeingAdded.add(c);
                // addComponent may lead to a recursive call of resolveDependencies()
                if (addComponent(c))
                    logger.debug("Loaded component: " + c.getURI());
                // The component is removed from both lists because a nested call may have put it
                // back into componentsToAdd while it was being added.
                componentsBeingAdded.remove(c);
                componentsToAdd.remove(c);
            }
            // A nested call sets initialized first, so the outer call skips this message and it is
            // logged once.
            if (!initialized)
                logger.debug("Done resolving dependencies of module " + getName());
            initialized = true;
        }
    }

    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        String name = component.getURI().toString();
        try {
            /*
             * Check that the dependencies of each known component are available
             */
            if ("http://www.fensavia.org/pipeline/modules/zedai-to-epub3/zedai-to-epub3.xpl".equals(name)) {
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-utils/library.xpl", "[1.3.1,2.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/uri-functions.xsl", "[5.0.0,6.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-to-epub3/library.xpl", "[2.5.2,3.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl", "[2.6.2,3.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
            } else if ("http://www.fensavia.org/pipeline/modules/zedai-to-epub3/library.xpl".equals(name)) {
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/uri-functions.xsl", "[5.0.0,6.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-to-epub3/library.xpl", "[2.5.2,3.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl", "[2.6.2,3.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
                    tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
            }
        } catch (ResolutionException re) {
            // Returning false keeps the component out of the module, and resolveDependencies still
            // drops it from its lists, so it is not retried in this pass.
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }

        return super.addComponent(component);
    }
}
