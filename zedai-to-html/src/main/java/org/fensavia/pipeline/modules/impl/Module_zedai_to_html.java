/*
 * An OSGi component that registers the zedai-to-html pipeline module and loads its XML catalog
 * when activated. It does not register catalog components at activation; it queues them until
 * dependencies are resolved. The container injects the catalog parser and module registry and then
 * calls init(). init() copies catalog entities onto this module, puts a null-returning placeholder
 * under each component URI and queues the component objects. resolveDependencies() later drains
 * that queue through addComponent(). For the two known script URIs, addComponent() first checks
 * that the registry can supply each required library within a version range. Shared state is the
 * two queues and the initialized flag.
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
    name = "org.fensavia.pipeline.modules.impl.Module_zedai_to_html",
    service = { Module.class }
)
public class Module_zedai_to_html extends Module {

    private static final Logger logger = LoggerFactory.getLogger(Module_zedai_to_html.class);
    // Set once the first complete resolveDependencies() run has drained both queues; later calls
    // then return at once.
    private boolean initialized = false;

    public Module_zedai_to_html() {
        super("zedai-to-html", "2.6.2", "DAISY Pipeline 2 module :: ZedAI to HTML");
    }

    private XmlCatalogParser catalogParser;

    // Both references are mandatory and static, so the container binds the parser and registry
    // before init() runs, and init() and addComponent() read these fields without null checks.
    @Reference(
        name = "XmlCatalogParser",
        unbind = "-",
        service = XmlCatalogParser.class,
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC
    )
    public void setParser(XmlCatalogParser parser) { catalogParser = parser; }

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

    // Asks the registry for a module that provides the component URI within the version range; a
    // null answer becomes a ResolutionException, which addComponent() turns into a warning and a
    // false result.
    private void tryResolveComponent(String uri, String versionRange)
            throws ResolutionException {
        if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange)
                == null) {
            throw new ResolutionException("Unresolved dependency " + uri
                    + " with version=" + versionRange);
        }
    }

    @Activate
    protected void init() {
        logger.debug("Initializing module " + getName());
        // to parse XML documents we can use an empty Module because we're not interested in
        // resolving XML dependencies
        Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
                public void resolveDependencies() {}
                public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
            };
        // The catalog is parsed into the throwaway module, and its entities and components are
        // then read back from it and copied here.
        parseCatalog(tmpModule, catalogParser);
        for (String e : tmpModule.getEntities()) {
            addEntity(tmpModule.getEntity(e));
            logger.debug("Loaded entity: " + e);
        }
        for (URI c : tmpModule.getComponents()) {
            // these will be constructed in resolveDependencies()
            components.put(c, () -> { return null; });
            // Only the component objects are queued; addComponent() runs for them later, in
            // resolveDependencies().
            componentsToAdd.add(tmpModule.getComponent(c));
        }
        logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
    }

    // components still to be resolved, and components whose resolution is in progress
    // (resolveDependencies() may be re-entered recursively)
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
    private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();

    public void resolveDependencies() {
        if (!initialized) {
            // A non-empty in-progress list means an outer call is still inside addComponent(), so
            // this call is a re-entry.
            boolean recursive = !componentsBeingAdded.isEmpty();
            if (recursive)
                logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
            else
                logger.debug("Resolving dependencies of module " + getName());
            while (true) {
                // If a re-entrant call empties the queue while the outer call's component is still
                // in progress, that component is moved back and handled here. With queue [A,B],
                // the outer call polls A; if checking A re-enters, the inner call handles B,
                // requeues A and handles it, then sets initialized.
                if (componentsToAdd.isEmpty())
                    if (componentsBeingAdded.isEmpty())
                        break;
                    else {
                        componentsToAdd.addAll(componentsBeingAdded);
                        componentsBeingAdded.clear();
                    }
                org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
                componentsBeingAdded.add(c);
                if (addComponent(c))
                    logger.debug("Loaded component: " + c.getURI());
                // Removing c from both lists keeps it from being handled again, whatever an inner
                // call did with the lists.
                componentsBeingAdded.remove(c);
                componentsToAdd.remove(c);
            }
            // After a re-entrant run has finished the work, initialized is already true, so the
            // outer call does not log completion a second time.
            if (!initialized) logger.debug("Done resolving dependencies of module " + getName());
            // Set even when some components were rejected, so rejected components are never
            // retried.
            initialized = true;
        }
    }

    @Override
    protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
        String name = component.getURI().toString();
        try {
            // The main script also requires zedai-utils on top of the four libraries that
            // library.xpl needs. Checks run in order, and the first missing one stops the rest.
            // Any other URI goes straight to the superclass.
            if ("http://www.fensavia.org/pipeline/modules/zedai-to-html/zedai-to-html.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-utils/library.xpl", "[1.3.1,2.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
            } else if ("http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl".equals(name)) {
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
                tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
            }
        } catch (ResolutionException re) {
            logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
            return false;
        }
        // Reached only when every required dependency was found.
        return super.addComponent(component);
    }
}
