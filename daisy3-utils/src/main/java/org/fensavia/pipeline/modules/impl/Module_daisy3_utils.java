/*
 * An OSGi component that publishes the daisy3-utils module. At activation it loads the module's
 * catalog into a temporary Module, then copies that module's entities and component URIs into this
 * one. Adding the components is put off until resolveDependencies runs, which drains a queue
 * through addComponent. Before the library component is accepted, addComponent checks through the
 * ModuleRegistry that the external components it needs exist within the given version ranges.
 * getResource makes a similar check when the upgrader script is requested. Both references must be
 * bound before init runs, and init must run before resolveDependencies.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
import java.net.URL;
import java.nio.file.NoSuchFileException;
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
    name = "org.fensavia.pipeline.modules.impl.Module_daisy3_utils",
    service = { Module.class }
)
public class Module_daisy3_utils extends Module {

	private final static Logger logger = LoggerFactory.getLogger(Module_daisy3_utils.class);
	
	// Set to true at the end of the first resolveDependencies pass, so that any later call does
	// nothing.
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	// Components from the catalog that still have to go through addComponent, filled by init and
	// drained by resolveDependencies.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd= new LinkedList<org.fensavia.pipeline.modules.Component>();
	// Holds the component whose addComponent call is in progress, so that a nested call to
	// resolveDependencies can tell it was entered recursively.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded= new LinkedList<org.fensavia.pipeline.modules.Component>();

	public Module_daisy3_utils() {
		super("daisy3-utils", "4.2.1", "DAISY Pipeline 2 module :: DAISY 3 Utils");
	}

	// Static, mandatory references with no unbind method, so Declarative Services activates the
	// component only after both setters have run.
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

	// Only checks that some module provides the URI within the range; the returned module is
	// discarded. The range string is passed to the registry unchanged, and a null result becomes a
	// ResolutionException that names the URI and the range.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		Module externalModule = moduleRegistry.getModuleByComponent(
                        URI.create(uri), versionRange);
		if (externalModule == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}
	
	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());

                // Gives parseCatalog a target with an empty resolveDependencies and a no-op
                // logger, so parsing neither resolves anything nor logs under this module.
                Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
                        public void resolveDependencies() {
                        }

                        public Logger getLogger() {
                                return NOPLogger.NOP_LOGGER;
                        }
                };

		parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}

                for (URI c : tmpModule.getComponents()) {
			// Each URI goes into the inherited components map at once, with a lambda that returns
			// null; the real component object is only queued here and handed to addComponent
			// later.
			this.components.put(c, () -> null);
                        componentsToAdd.add(tmpModule.getComponent(c));
                }

		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	public void resolveDependencies() {
		if (!initialized) {
			// A non-empty in-progress list means this call began inside an outer addComponent,
			// which in turn was running inside resolveDependencies.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				// Once the queue is empty, any components still marked as in progress are put back
				// in the queue and processed here, so a nested call finishes the work of the outer
				// one.
				if (componentsToAdd.isEmpty())
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				// note that the component is either added now, or recursively added
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// Removal from both lists happens whether or not the add succeeded, so a component
				// that fails is not retried. If a nested call has already handled c, these
				// removals do nothing.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
			}
			// A nested call may already have set the flag, in which case the outer call skips the
			// "done" message.
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			initialized = true;
		}
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			if ("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mathml-utils/library.xpl", "[1.1.1,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/tts-common/library.xpl", "[9.0.0,10.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.1.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl", "[4.0.4,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/audio-common/library.xpl", "[5.1.8,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			}
		} catch (ResolutionException re) {
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}

	// Cached on first use, then compared against every resolved resource URL.
	private URL upgraderScriptUrl = null;
	@Override
	public URL getResource(String path) throws NoSuchFileException {
		// May throw NoSuchFileException for an unknown path before any check is made.
		URL url = super.getResource(path);
		try {
			if (upgraderScriptUrl == null)
				upgraderScriptUrl = super.getResource("../xml/daisy3-upgrader.script.xpl");
			// Only the upgrader script needs its dependencies checked; every other resource is
			// returned directly.
			if (!url.equals(upgraderScriptUrl))
				return url;
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.1.0,7.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/audio-common/library.xpl", "[5.1.8,6.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
		} catch (ResolutionException re) {
			// A missing dependency is reported as a missing resource, with the resolution message
			// attached.
			throw new NoSuchFileException("Resource " + path + " in module " + getName() + " can not be loaded: " + re.getMessage());
		}
		return url;
	}
}
