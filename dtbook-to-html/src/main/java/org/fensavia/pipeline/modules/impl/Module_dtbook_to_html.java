/*
 * Loads the dtbook-to-html module from its XML catalog in two phases. First, init parses the
 * catalog into a throwaway module, copies its entities at once and only queues its components.
 * Later, resolveDependencies drains that queue through addComponent, which keeps a component only
 * if the module registry can supply everything it depends on. The two queues and the initialized
 * flag are shared across calls, so a nested call to resolveDependencies can finish the work an
 * outer call started.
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
 * The dtbook-to-html module, whose components are read from the XML catalog.
 */
@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_dtbook_to_html",
	service = {
		Module.class
	}
)
public class Module_dtbook_to_html extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_dtbook_to_html.class);
	private boolean initialized = false;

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

	// A null answer from the registry becomes a ResolutionException naming the URI and range,
	// which addComponent turns into a skipped component.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	public Module_dtbook_to_html() {
		super("dtbook-to-html", "4.0.7", "DAISY Pipeline 2 module :: DTBook to HTML");
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// This throwaway module resolves nothing and logs nowhere, so parsing the catalog into it
		// only collects entities and components on this module's behalf.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
			@Override
			public void resolveDependencies() {
			}
			@Override
			public Logger getLogger() {
				return NOPLogger.NOP_LOGGER;
			}
		};
		Module.parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		// components are registered now, but only added once their dependencies are resolved
		for (URI c : tmpModule.getComponents()) {
			// The entry's lambda yields null; the real component object waits in componentsToAdd
			// until resolveDependencies runs.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	// componentsBeingAdded holds whatever is currently inside addComponent, which lets a nested
	// call see that an outer call is part way through.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();

	
	/**
	 * Resolve dependencies, if that has not been done yet.
	 */
	public void resolveDependencies() {
		if (!initialized) {
			// A non-empty componentsBeingAdded on entry means an outer call is still inside
			// addComponent, and this call takes over the remaining work.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				// When the queue runs dry, components left behind by an interrupted outer call are
				// moved back and handled here; the loop ends only when both lists are empty.
				if (componentsToAdd.isEmpty()) {
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// Removing c from both lists means a component a nested call already handled is
				// not processed again, and a rejected component is not retried.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
			}
			// After a nested call, initialized is already true here, so only the call that
			// actually finished the work logs completion.
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			initialized = true;
		}
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Only these two URIs have dependencies to check, and the first one that cannot be
			// resolved stops the check. Ranges are written in interval notation, for example
			// [2.6.1,3.0.0) for 2.6.1 up to but not including 3.0.0.
			if ("http://www.fensavia.org/pipeline/modules/dtbook-to-html/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl", "[2.6.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-to-zedai/library.xpl", "[4.1.1,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/dtbook-to-html/dtbook-to-html.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.0.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl", "[2.6.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-to-zedai/library.xpl", "[4.1.1,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
			}
		} catch (ResolutionException re) {
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}
}
