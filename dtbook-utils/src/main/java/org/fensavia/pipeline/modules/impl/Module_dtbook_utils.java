/*
 * Registers the dtbook-utils module as an OSGi Module service whose components are loaded in two
 * phases. On activation, init parses the module's catalog into a throwaway module, copies its
 * entities, and queues its components, leaving a null-yielding placeholder under each component
 * URI. Later, resolveDependencies drains that queue through addComponent, which checks the
 * library.xpl component's required modules in the registry before handing the component to the
 * superclass. Two lists shared by these methods track queued and in-progress components, so a
 * resolution pass re-entered from inside addComponent continues the same queue instead of starting
 * over.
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
        name = "org.fensavia.pipeline.modules.impl.Module_dtbook_utils",
        service = { org.fensavia.pipeline.modules.Module.class }
)
public class Module_dtbook_utils extends Module {

    private static final Logger logger =  LoggerFactory.getLogger(Module_dtbook_utils.class);

    // Set once both queues are empty; after that resolveDependencies returns at once without
    // touching the lists.
    private boolean initialized = false;
    private org.fensavia.pipeline.xmlcatalog.XmlCatalogParser catalogParser;
    private org.fensavia.pipeline.modules.ModuleRegistry moduleRegistry;

    // to avoid infinite recursion when two components in a module depend on each other
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd;
    // Holds components whose addComponent call is still running; if it is non-empty when
    // resolveDependencies starts, that call was re-entered from inside one of them.
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded;

    public Module_dtbook_utils() {
        // Name, version and title are also copied into the temporary module that init builds.
        super("dtbook-utils", "6.1.0", "DAISY Pipeline 2 module :: DTBook Utils");
        componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
        componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();
    }

    // Both references are mandatory and static, so the component is not activated until the parser
    // and registry are bound, and init can rely on them.
    @Reference(
            name = "XmlCatalogParser",
            unbind = "-",
            service = org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class,
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC
    )
    public void setParser(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service) {
        catalogParser = service;
    }

    @Reference(
            name = "ModuleRegistry",
            unbind = "-",
            service = org.fensavia.pipeline.modules.ModuleRegistry.class,
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC
    )
    public void setModuleRegistry(org.fensavia.pipeline.modules.ModuleRegistry registry) {
        moduleRegistry = registry;
    }

    // Only looks the URI up in the registry within the version range, for example "[3.4.0,4.0.0)"
    // meaning 3.4.0 inclusive up to 4.0.0 exclusive; it returns normally when some module matches
    // and throws when none does.
    private void tryResolveComponent(String uri, String dependencyVersionRange)
            throws org.fensavia.pipeline.modules.ResolutionException {
        // check if dependency is already resolved
        Module dependencyModule = moduleRegistry.getModuleByComponent(URI.create(uri), dependencyVersionRange);
        if (dependencyModule == null) {
            throw new org.fensavia.pipeline.modules.ResolutionException(
                    "Unresolved dependency " + uri + " with version=" + dependencyVersionRange);
        }
    }

    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());
        Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
            public void resolveDependencies() {}
            public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
        };
        parseCatalog(tmpModule, catalogParser);
        for (String e : tmpModule.getEntities()) {
            addEntity(tmpModule.getEntity(e));
            logger.debug("Loaded entity: " + e);
        }
        for (URI c : tmpModule.getComponents()) {
            // Each URI gets a supplier that yields null at this stage; the real component waits in
            // componentsToAdd until resolveDependencies runs.
            components.put(c, () -> null);
            componentsToAdd.add(tmpModule.getComponent(c));
        }
        logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
    }

    public void resolveDependencies() {
        if (!initialized) {
            // A non-empty in-progress list means this call is nested inside another component's
            // addComponent.
            boolean recursive = !componentsBeingAdded.isEmpty();
            if (recursive)
                logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
            else
                logger.debug("Resolving dependencies of module " + getName());
            while (true) {
                if (componentsToAdd.isEmpty()) {
                    if (componentsBeingAdded.isEmpty()) {
                        // done (unless initialized is already true, in which case it didn't change)
                        if (!initialized)
                            logger.debug("Done resolving dependencies of module " + getName());
                        initialized = true;
                        return;
                    } else {
                        // put componentsBeingAdded back into componentsToAdd and allow them to be
                        // retried but uninitialized components that were added higher up the
                        // dependency tree won't be retried
                        componentsToAdd.addAll(componentsBeingAdded);
                        componentsBeingAdded.clear();
                    }
                }

                // Takes the head of the queue and marks it in progress before adding it, so a
                // nested call can see it as unfinished.
                org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
                componentsBeingAdded.add(c);
                if (addComponent(c))
                    logger.debug("Loaded component: " + c.getURI());
                // The component leaves both lists whether addComponent succeeded or failed, so a
                // failed component is not retried in this pass.
                componentsBeingAdded.remove(c);
                componentsToAdd.remove(c); // in case it was already added due to a dependency declaration

            }
        }
    }

    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        String name = component.getURI().toString();
        try {
            
            // Only library.xpl declares dependencies; any other component URI goes straight to the
            // superclass.
            if ("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl".equals(name)) {
                
                // Each check throws on the first missing module, so the later checks are skipped
                // and the catch below handles the failure.
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.1,3.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/nlp-common/library.xpl", "[3.0.5,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl", "[2.0.3,3.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/mathml-utils/mathml3.rng", "[1.1.1,2.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/mathml-utils/mathml2.rng", "[1.1.1,2.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
            }

        } catch (ResolutionException re) {
            // With any dependency unresolved, the component is logged as a warning and never
            // passed to super.addComponent; the false result makes resolveDependencies skip its
            // "Loaded component" message.
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }
        return super.addComponent(component);
    }
}
