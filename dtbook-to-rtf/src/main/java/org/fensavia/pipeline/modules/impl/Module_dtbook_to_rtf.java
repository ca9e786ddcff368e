/*
 * Registers this module as an OSGi Module service and loads its components in two phases. On
 * activation it parses the module's XML catalog into a throwaway module, copies over its entities
 * and queues its components. resolveDependencies later drains that queue through addComponent,
 * which, for two known component URIs, checks the registry for the libraries they need before
 * handing off to the superclass. Because both references are mandatory and static, Declarative
 * Services binds the parser and the registry before init runs.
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
	name = "org.fensavia.pipeline.modules.impl.Module_dtbook_to_rtf",
	service = { Module.class }
)
public class Module_dtbook_to_rtf extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_dtbook_to_rtf.class);
	// Set once the queue has been fully drained; after that, resolveDependencies does nothing.
	private boolean initialized = false;

	public Module_dtbook_to_rtf() {
		super("dtbook-to-rtf", "2.0.14", "DAISY Pipeline 2 module :: DTBook to RTF");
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
	
	// Succeeds only if the registry finds a module providing the URI within the range; in
	// "[3.4.0,4.0.0)", 3.4.0 is included and 4.0.0 is excluded.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}
	
	// Components parsed from the catalog that still wait to be added.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
	// Holds the component currently inside addComponent, so a non-empty list on entry to
	// resolveDependencies means the call was re-entered during that add.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();
	
	@Activate
	protected void init() {
		
		logger.debug("Initializing module " + getName());
		
		// Target for catalog parsing, so that parsing neither resolves dependencies nor writes to
		// the log.
		class TmpModule extends Module {
			public TmpModule(String name, String version, String title) {
				super(name, version, title);
			}
			@Override
			public void resolveDependencies() { /* noop */ }
			@Override
			public Logger getLogger() {
				return NOPLogger.NOP_LOGGER;
			}
		}
		
		Module tmpModule = new TmpModule(getName(), getVersion(), getTitle());
		
		parseCatalog(tmpModule, catalogParser);
		
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		
		// dependencies are resolved later, in resolveDependencies()
		for (URI c : tmpModule.getComponents()) {
			// Records each component URI right away with a supplier that returns null, while the
			// real component is only queued.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}
	
	@Override
	public void resolveDependencies() {
		if (!initialized) {
			// A re-entered call finishes the whole queue itself, including the component whose add
			// is still in progress.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				if (componentsToAdd.isEmpty()) {
					// The loop ends only when both lists are empty.
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						// Requeues components whose add started in an outer call, so this call
						// finishes them.
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				// Marked as in progress before adding, so a nested call can tell it has not
				// finished.
				componentsBeingAdded.add(c);
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// Both removals are needed; if a nested call requeued c, leaving it in the queue
				// would add it a second time.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c); // might have been queued again by a recursive call
			}
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			initialized = true;
		}
	}
	
	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// The main pipeline needs five libraries, while library.xpl further down needs the
			// same ones except dtbook-utils. The first failed check throws, so the remaining ones
			// are not tried.
			if ("http://www.fensavia.org/pipeline/modules/dtbook-to-rtf/dtbook-to-rtf.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl",
				                    "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl",
				                    "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl",
				                    "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl",
				                    "[6.1.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl",
				                    "[8.0.0,9.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/dtbook-to-rtf/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl",
				                    "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl",
				                    "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl",
				                    "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl",
				                    "[8.0.0,9.0.0)");
			}
		} catch (ResolutionException re) {
			// A failed check skips only this component; the loop goes on with the rest.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		// Reached only when every check passed; components with any other URI come straight here.
		return super.addComponent(component);
	}
}
