/*
 * Registers, as an OSGi component, a pipeline module whose catalog is read at activation but whose
 * components are added only once their dependencies are resolved. init parses the catalog into a
 * throwaway module, copies its entities, and queues every component behind a placeholder.
 * resolveDependencies then drains that queue through addComponent, which checks the registry for
 * required modules first. Adding a component can re-enter resolveDependencies, so the two lists
 * carry the pending and in-progress work across nested calls.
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
	name = "org.fensavia.pipeline.modules.impl.Module_validation_utils",
	service = { Module.class }
)
public class Module_validation_utils extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_validation_utils.class);

	// Set once both lists are empty; after that resolveDependencies does nothing.
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
	// Holds components polled from the queue whose addComponent has not yet returned.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();

	public Module_validation_utils() {
		super("validation-utils", "2.0.3", "DAISY Pipeline 2 module :: validation-utils");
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

	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		// Throws ResolutionException if module not available
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// parseCatalog fills this temporary module instead of this one, and its empty
		// resolveDependencies and silent logger keep it from doing any loading of its own.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
				public void resolveDependencies() {}
				public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
			};
		parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		// Add stubs for all components. Components will be fully loaded only once the
		// dependencies are resolved.
		for (URI c : tmpModule.getComponents()) {
			// A supplier yielding null keeps the URI listed before the component itself is loaded.
			components.put(c, ()->null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	public void resolveDependencies() {
		if (!initialized) {
			// A non-empty in-progress list means an outer call is still inside addComponent.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				if (componentsToAdd.isEmpty()) {
					if (componentsBeingAdded.isEmpty()) {
						if (!initialized)
							logger.debug("Done resolving dependencies of module " + getName());
						initialized = true;
						break;
					} else {
						// For example, if an outer call is adding A and a nested call finds the
						// queue empty, A is moved back here and added by the nested call.
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				// dependencies of this component will be resolved as a side effect
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				
				// A nested call may have moved c back into componentsToAdd, so it is removed from
				// both lists.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
			}
		}
	}

	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Only the library component has dependencies; if one is missing, a warning is logged,
			// false is returned and the base class never sees the component.
			if ("http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl".equals(name)) {
				// The range includes 3.4.0 and excludes 4.0.0; a null lookup result throws
				// ResolutionException.
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
			}
		} catch (ResolutionException re) {
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}
}
