/*
 * Defines the module that holds the NIMAS fileset validator's catalog entities and components, and
 * defers each component until the modules it depends on can be found. On activation, init parses
 * the catalog into a throwaway module, copies its entities at once and only queues its components.
 * A later resolveDependencies call drains that queue through addComponent. addComponent checks the
 * registry for the required library versions before handing a component to the base class. The
 * parser and the registry must both be bound before init runs.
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
	name = "org.fensavia.pipeline.modules.impl.Module_nimas_fileset_validator",
	service = { Module.class }
)
public class Module_nimas_fileset_validator extends Module {
	
	private static final Logger logger = LoggerFactory.getLogger(Module_nimas_fileset_validator.class);
	// Set after the first full resolveDependencies pass, so later calls do nothing and a component
	// rejected once is not retried.
	private boolean initialized = false;

	public Module_nimas_fileset_validator() {
		super("nimas-fileset-validator","2.1.6","DAISY Pipeline 2 module :: NIMAS Fileset Validator");
	}
	
	private XmlCatalogParser catalogParser;
	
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

	// Turns a null registry lookup into a ResolutionException, which addComponent catches.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// Throwaway module with silent logging and no dependency resolution. It serves only as the
		// target of catalog parsing, so nothing lands on this module until it is copied over
		// below.
		Module tmpModule = new Module(getName(),getVersion(),getTitle()) {
			public void resolveDependencies() {}
			@Override
			public org.slf4j.Logger getLogger() {
				return NOPLogger.NOP_LOGGER;
			}
		};
		parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		// components are registered with a placeholder and only added once their dependencies are resolved
		for (URI c : tmpModule.getComponents()) {
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}
	
	// Queue of components still to attempt, while componentsBeingAdded holds those whose
	// addComponent call is in progress.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();
	
	@Override
	public void resolveDependencies() {
		if (!initialized) {
			// A nested call, made while addComponent is still running, sees a non-empty
			// componentsBeingAdded.
			final boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive) {
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			} else {
				logger.debug("Resolving dependencies of module " + getName());
			}
			while (true) {
				if (componentsToAdd.isEmpty()) {
					if (componentsBeingAdded.isEmpty()) {
						if (!initialized)
							logger.debug("Done resolving dependencies of module " + getName());
						break;
					}
					// When the queue is empty but components are still in progress, they are
					// requeued so that a nested call attempts them as well.
					componentsToAdd.addAll(componentsBeingAdded);
					componentsBeingAdded.clear();
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				componentsBeingAdded.remove(c);
				// Removing c from the queue as well stops the outer loop from taking it again
				// after a nested call requeued it.
				componentsToAdd.remove(c); }
			initialized = true;
		}
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Only the main script has dependencies, and the first missing library throws, so the
			// rest are not checked. Ranges use interval notation: [6.0.0,7.0.0) accepts 6.0.0 up
			// to but not including 7.0.0.
			if ("http://www.fensavia.org/pipeline/modules/nimas-fileset-validator/nimas-fileset-validator.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.0.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl", "[2.0.2,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
			}
		} catch (ResolutionException re) {
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			// The component is dropped from the queues, and resolveDependencies does not try it
			// again.
			return false;
		}
		return super.addComponent(component);
	}
	
}
