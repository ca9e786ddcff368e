/*
 * An OSGi component that registers a module, loading its entities and components from an XML
 * catalog and checking each component's cross-module dependencies before registering it. The
 * container first injects the catalog parser and module registry, then calls init, which parses
 * the catalog into a throwaway module, copies its entities and queues its components. A later
 * resolveDependencies call drains that queue through addComponent, which looks up each required
 * component in the registry and registers the component only if every lookup succeeds. The
 * initialized flag makes resolution a single pass, and two lists let a nested call finish pending
 * work.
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
	name = "org.fensavia.pipeline.modules.impl.Module_dtbook_to_odt",
	service = { Module.class }
)
public class Module_dtbook_to_odt extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_dtbook_to_odt.class);

	// Set after the first resolution pass completes, even if some components failed, so later
	// calls do nothing.
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	// Components parsed from the catalog and still waiting for their dependency check; filled by
	// init and drained by resolveDependencies.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
	// Components whose addComponent call is in progress; if this is non-empty when
	// resolveDependencies starts, the call is nested inside another resolution.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();

	public Module_dtbook_to_odt() {
		super("dtbook-to-odt", "2.1.16", "DAISY Pipeline 2 module :: DTBook to ODT");
	}

	// A static, mandatory reference means the container binds the parser before activation, so
	// init can rely on it; unbind "-" declares no unbind method.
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

	// Fails when the registry returns no module for the URI within the version range; the range
	// string is passed to the registry unchanged.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// This module only receives the catalog contents; its no-op resolution and no-op logger
		// keep it from doing work or logging.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
			public void resolveDependencies() {}
			public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
		};
		Module.parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		for (URI c : tmpModule.getComponents()) {
			// A supplier returning null reserves each component URI in the inherited map before
			// its dependencies are resolved.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	public void resolveDependencies() {
		if (!initialized) {
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				// When the queue is empty but components are still marked in progress, a nested
				// call has interrupted an outer one, so they are put back and processed here too.
				if (componentsToAdd.isEmpty())
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				// Marking the component in progress before addComponent lets a nested
				// resolveDependencies call see it.
				componentsBeingAdded.add(c);
				// A false result is only logged at debug level; the component is dropped and not
				// retried.
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// Removing it from both lists covers the case where a nested call put it back into
				// the queue.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
			}
			// A nested call may already have set the flag during the loop, so the completion
			// message is logged only once.
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			initialized = true;
		}
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		// Dependencies are matched by exact URI string; a component with any other URI skips the
		// checks and goes straight to the superclass.
		String name = component.getURI().toString();
		try {
			// Required components are checked in order, and the first missing one throws, skipping
			// the remaining checks in that branch.
			if ("http://www.fensavia.org/pipeline/modules/dtbook-to-odt/library.xpl".equals(name)) {
				// http://www.fensavia.org/pipeline/modules/odf-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/odf-utils/library.xpl", "[1.0.7,2.0.0)");
				// http://www.fensavia.org/pipeline/modules/file-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				// http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				// http://www.fensavia.org/pipeline/modules/asciimath-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/asciimath-utils/library.xpl", "[2.0.1,3.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/dtbook-to-odt/content.xsl".equals(name)) {
				// http://www.fensavia.org/pipeline/modules/image-utils/library.xsl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/image-utils/library.xsl", "[1.0.8,2.0.0)");
				// http://www.fensavia.org/pipeline/modules/file-utils/library.xsl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/dtbook-to-odt/dtbook-to-odt.xpl".equals(name)) {
				// http://www.fensavia.org/pipeline/modules/odf-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/odf-utils/library.xpl", "[1.0.7,2.0.0)");
				// http://www.fensavia.org/pipeline/modules/file-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				// http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				// http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.1.0,7.0.0)");
				// http://www.fensavia.org/pipeline/modules/image-utils/library.xsl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/image-utils/library.xsl", "[1.0.8,2.0.0)");
				// http://www.fensavia.org/pipeline/modules/asciimath-utils/library.xpl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/asciimath-utils/library.xpl", "[2.0.1,3.0.0)");
				// http://www.fensavia.org/pipeline/modules/file-utils/library.xsl
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			}
		} catch (ResolutionException re) {
			// The component is not registered when any dependency is missing, and false tells the
			// caller it was skipped.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		// Reached only when every dependency check for this URI has passed.
		return super.addComponent(component);
	}
}
