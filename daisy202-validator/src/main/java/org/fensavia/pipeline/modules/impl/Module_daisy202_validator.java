/*
 * Registers the DAISY 2.02 validator module as a Module service and loads the entities and
 * components declared in its catalog in two stages. On activation, init parses the XML catalog
 * into a throwaway Module, copies its entities, marks each component URI with a placeholder and
 * queues the real components. Later, resolveDependencies drains that queue through addComponent,
 * which checks a component's required components against the ModuleRegistry before handing it to
 * the base class. Both references must be bound before init runs, since init reads the parser and
 * addComponent queries the registry.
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

@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_daisy202_validator",
	service = { Module.class }
)
public class Module_daisy202_validator extends Module {
	
	private static final Logger logger = LoggerFactory.getLogger(Module_daisy202_validator.class);
	
	public Module_daisy202_validator() {
		super("daisy202-validator","2.1.2","DAISY Pipeline 2 module :: DAISY 2.02 Validator");
	}
	
	// Set by setParser before activation and read only in init; the static mandatory reference
	// keeps the component inactive without a parser, and a change of parser service restarts it
	// rather than rebinding.
	private XmlCatalogParser catalogParser = null;
	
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
	
	// Queried by tryResolveComponent during addComponent, under the same static mandatory policy
	// as the parser.
	private ModuleRegistry moduleRegistry = null;
	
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
	
	// fails if no registered module provides the component within the given version range
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		// URI.create throws IllegalArgumentException on a malformed string, which addComponent
		// does not catch; a null lookup becomes a ResolutionException naming the URI and range.
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}
	
	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// need to parse the XML catalog without resolving the
		// dependencies since we are still in the process of
		// creating this Module.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
				public void resolveDependencies() {}
				// Silences logging from the temporary module while it parses the catalog.
				public Logger getLogger() { return org.slf4j.helpers.NOPLogger.NOP_LOGGER; }
			};
		Module.parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		for (URI c : tmpModule.getComponents()) {
			// Each component URI gets an entry right away, with a supplier yielding null, while
			// the real component waits in the queue for resolveDependencies.
			components.put(c, () -> {
				// placeholder until dependencies are resolved
				return null;
			});
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}
	
	// initialized turns true once both queues are empty; componentsToAdd holds components still to
	// try, and componentsBeingAdded holds those currently inside addComponent, one per active
	// call.
	private boolean initialized = false;
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();
	
	@Override
	public void resolveDependencies() {
		if (initialized)
			return;
		// A non-empty componentsBeingAdded means this call began while another call was still
		// adding a component.
		boolean recursive = !componentsBeingAdded.isEmpty();
		if (recursive)
			logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
		else
			logger.debug("Resolving dependencies of module " + getName());
		for (;;) {
			if (componentsToAdd.isEmpty()) {
				if (componentsBeingAdded.isEmpty()) {
					// done
					if (!initialized)
						logger.debug("Done resolving dependencies of module " + getName());
					initialized = true;
					return;
				}
				// other components to try again
				componentsToAdd.addAll(componentsBeingAdded);
				componentsBeingAdded.clear();
			}
			org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
			componentsBeingAdded.add(c);
			if (addComponent(c))
				logger.debug("Loaded component: " + c.getURI());
			// Removing c from both lists also drops it if a nested call moved it back into
			// componentsToAdd, so it is not tried twice; a component whose addComponent failed is
			// never queued again.
			componentsBeingAdded.remove(c);
			componentsToAdd.remove(c);
		}
	}
	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		// Only the two listed URIs get dependency checks; any other component goes straight to the
		// base class. Checks run in order and the first unresolved one stops the rest, so the
		// warning names only that dependency.
		try {
			if ("http://www.fensavia.org/pipeline/modules/daisy202-validator/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/d202msmil.rng", "[1.6.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.0,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/d202smil.rng", "[1.6.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl", "[2.0.2,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl", "[4.0.3,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/d202ncc.rng", "[1.6.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl", "[1.6.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/daisy202-validator/daisy202-validator.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/d202msmil.rng", "[1.6.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.0,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/d202smil.rng", "[1.6.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl", "[2.0.2,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl", "[4.0.3,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/d202ncc.rng", "[1.6.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl", "[1.6.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
			}
		} catch (ResolutionException re) {
			// Returning false keeps the component out of the base module.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}
}
