/*
 * Registers an OSGi module that loads its catalog-declared components only after checking that the
 * other modules they depend on are present. On activation, init parses the catalog into a
 * throwaway module, copies its entities and queues its components. resolveDependencies later
 * drains that queue once, sending each component through addComponent, which checks the library
 * component's required modules and version ranges in the module registry. getResource applies a
 * similar check when the conversion script is requested. Both references are mandatory and static,
 * so they are bound before init runs.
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
    name = "org.fensavia.pipeline.modules.impl.Module_epub_to_daisy",
    service = { Module.class }
)
public class Module_epub_to_daisy extends Module {
	
	public Module_epub_to_daisy() {
		super("epub-to-daisy", "1.5.0", "DAISY Pipeline 2 module :: EPUB to DAISY");
		componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
		componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();
	}
	
	private static final Logger logger = LoggerFactory.getLogger(Module_epub_to_daisy.class);
	
	private boolean initialized = false;
	// Components parsed from the catalog that are still waiting for addComponent.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd;
	// Components whose addComponent call is in progress; a non-empty list on entry to
	// resolveDependencies marks a re-entrant call.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	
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
	
	// Asks the registry for a module providing the URI within an OSGi version range, e.g.
	// "[3.4.0,4.0.0)" accepts 3.4.0 up to but excluding 4.0.0; no match throws.
	private void tryResolveComponent(String uri, String versionRange)
	        throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri
			                              + " with version=" + versionRange);
	}
	
	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// Throwaway module used only for parsing, with no dependency resolution and a silent
		// logger, so nothing is added through this module's own addComponent yet.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
			@Override
			public void resolveDependencies() {}
			@Override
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
			// Keeps the URI in the inherited components map with a supplier that yields null; the
			// parsed component itself waits in the queue.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}
	
	public void resolveDependencies() {
		// Resolution runs only once; later calls do nothing.
		if (!initialized) {
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			for (;;) {
				if (componentsToAdd.isEmpty()) {
					// A re-entrant call finds the queue empty while the outer call's component is
					// still in progress, so it moves that component back into the queue and
					// handles it here.
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				// A false result means a dependency check failed; the component was already logged
				// as a warning and is dropped, not retried.
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// Removing from both lists covers the case where a nested call put c back into the
				// queue.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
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
			// Only the library component carries dependency checks; any other component goes
			// straight to the superclass.
			if ("http://www.fensavia.org/pipeline/modules/epub-to-daisy/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub2-to-epub3/library.xpl", "[1.1.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub3-to-epub3/library.xpl", "[5.1.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub3-to-daisy202/library.xpl", "[2.2.11,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub3-to-daisy3/library.xpl", "[1.0.13,2.0.0)");
			}
		} catch (ResolutionException re) {
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}
	
	// URL of the conversion script, looked up once on the first getResource call and reused for
	// later comparisons.
	private URL scriptResource = null;
	
	@Override
	public URL getResource(String path) throws NoSuchFileException {
		URL url = super.getResource(path);
		try {
			if (scriptResource == null)
				scriptResource = super.getResource("../xml/epub-to-daisy.script.xpl");
			// The script needs more modules than the library, adding fileset-utils and epub-utils,
			// so requesting it checks its own list.
			if (url.equals(scriptResource)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub2-to-epub3/library.xpl", "[1.1.5,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub3-to-epub3/library.xpl", "[5.1.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub3-to-daisy202/library.xpl", "[2.2.11,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub3-to-daisy3/library.xpl", "[1.0.13,2.0.0)");
			}
		} catch (ResolutionException re) {
			// A missing dependency is reported to callers as if the resource file did not exist.
			throw new NoSuchFileException("Resource " + path + " in module " + getName()
			                              + " can not be loaded: " + re.getMessage());
		}
		return url;
	}
}
