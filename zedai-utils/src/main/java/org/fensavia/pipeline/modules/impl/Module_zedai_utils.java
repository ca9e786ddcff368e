/*
 * Publishes the 'zedai-utils' module as an OSGi Module service, but defers building its catalog
 * components until their dependencies can be checked. init parses the XML catalog into a throwaway
 * module, copies its entities at once, and records each component URI with a placeholder while
 * queuing the real component. resolveDependencies later drains that queue through addComponent,
 * which checks the library component's required components in the registry before adding it. Both
 * injected references must be set before init runs, because init uses the parser and addComponent
 * uses the registry.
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
 * Provides metadata for the module with name 'zedai-utils'.
 *
 * This module depends on the following listed components,
 * but they are checked lazily for resolvability:
 * <ul>
 * <li>http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl
 * <li>http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl
 * <li>http://www.fensavia.org/pipeline/modules/nlp-common/library.xpl
 * <li>http://www.fensavia.org/pipeline/modules/css-utils/library.xpl
 * <li>http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl
 * </ul>
 */
@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_zedai_utils",
	service = { Module.class }
)
public class Module_zedai_utils extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_zedai_utils.class);

	// Becomes true after the first full resolution pass, so later calls to resolveDependencies do
	// nothing.
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	// Components parsed from the catalog that have not yet been tried.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
	// Components currently being added, so a re-entrant resolveDependencies call can tell it is
	// recursive and pick them up again.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();

	public Module_zedai_utils() {
		super(
			"zedai-utils",
			"1.3.1",
			"DAISY Pipeline 2 module :: ZedAI Utilities"
		);
	}

	@Reference(
		name = "XmlCatalogParser",
		unbind = "-",
		service = org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class,
		cardinality = ReferenceCardinality.MANDATORY,
		policy = ReferencePolicy.STATIC
	)
	public void setParser(XmlCatalogParser parser) {
		catalogParser = parser;
	}

	@Reference(
		name = "ModuleRegistry",
		unbind = "-",
		service = org.fensavia.pipeline.modules.ModuleRegistry.class,
		cardinality = ReferenceCardinality.MANDATORY,
		policy = ReferencePolicy.STATIC
	)
	public void setModuleRegistry(ModuleRegistry registry) {
		moduleRegistry = registry;
	}

	// The version range string goes to the registry unchanged, and a null result means no module
	// provides that URI within the range.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// parse the catalog now, but do not construct the components
		// this allows for lazy resolving of dependencies
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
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
			// The URI is registered in the inherited components map with a supplier that yields
			// null, so it is known before the component is constructed.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	public void resolveDependencies() {
		if (!initialized) {
			// A non-empty in-progress list means this call was entered while an outer call was
			// still adding a component.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				// When the queue is empty but components are still in progress, they are moved
				// back into the queue for another round. In a recursive call, the outer call's
				// component is therefore retried and finished inside the inner call.
				if (componentsToAdd.isEmpty()) {
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						// next round
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// The component is removed from both lists because a recursive call may have moved
				// it back into the queue.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
			}
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			// Set even when some components failed to load, and those components are not retried.
			initialized = true;
		}
	}

	// Only the module's library.xpl has its dependencies checked, and any other component goes
	// straight to the superclass. The first unresolved dependency logs a warning and returns
	// false, so the later checks are skipped and the component is not added.
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			if ("http://www.fensavia.org/pipeline/modules/zedai-utils/library.xpl".equals(name)) {
				tryResolveComponent(
					"http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl",
					"[2.1.1,3.0.0)"
				);
				tryResolveComponent(
					"http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl",
					"[8.0.0,9.0.0)"
				);
				tryResolveComponent(
					"http://www.fensavia.org/pipeline/modules/nlp-common/library.xpl",
					"[3.0.5,4.0.0)"
				);
				tryResolveComponent(
					"http://www.fensavia.org/pipeline/modules/css-utils/library.xpl",
					"[8.0.0,9.0.0)"
				);
				tryResolveComponent(
					"http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl",
					"[2.0.3,3.0.0)"
				);
			}
		} catch (ResolutionException re) {
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}
}
