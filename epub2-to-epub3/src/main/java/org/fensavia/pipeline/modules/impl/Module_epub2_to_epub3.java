/*
 * An OSGi component that publishes the EPUB 2 to EPUB 3 upgrader as a Module service. On
 * activation it parses the module's XML catalog through a throwaway Module, copies over the
 * entities and queues the components. resolveDependencies later drains that queue, registering
 * each component once the library modules it needs are found in the registry within the given
 * version ranges. getResource runs the same check before it hands out the processed script. Both
 * references are static and mandatory, so OSGi binds the parser and registry before init runs.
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
	name = "org.fensavia.pipeline.modules.impl.Module_epub2_to_epub3",
	service = { Module.class }
)
public class Module_epub2_to_epub3 extends Module {
	
	/**
	 * Logger object.
	 */
	private final static Logger logger = LoggerFactory.getLogger(Module_epub2_to_epub3.class);
	// Makes resolveDependencies do its work only once; it is set after the loop even if some
	// components failed and were only logged.
	private boolean initialized = false;
	
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	
	public Module_epub2_to_epub3() {
		super("epub2-to-epub3","1.1.5","DAISY Pipeline 2 module :: EPUB 2 to EPUB 3 Upgrader");
		// The queues are created here because init, which fills componentsToAdd, runs after
		// construction.
		componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
		componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();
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
	
	private void tryResolveComponent(final String uri, final String versionRange) throws ResolutionException {
		// A null result means no registered module provides the URI within the range, e.g.
		// "[3.4.0,4.0.0)" accepts 3.4.0 up to but not including 4.0.0.
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null) {
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
		}
	}
	
	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// Parsing into a separate Module with a no-op logger keeps the parsed components off this
		// module until their dependencies are checked.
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
			// Records the URI with a placeholder supplier yielding null; the real component is
			// only passed to addComponent during resolveDependencies.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}
	
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd;
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded;

	public void resolveDependencies() {
		if (!initialized) {
			// A non-empty in-flight list at entry means an earlier call on this module has not
			// finished yet.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				// If a nested call finds the queue empty while an outer call still holds component
				// A, A is moved back and processed here; the outer call's later removals of A then
				// do nothing.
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
				// Removing from both lists keeps a component that a nested call moved back from
				// being processed a second time.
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
			// Only the library component has dependency checks; any other component goes straight
			// to the superclass.
			if ("http://www.fensavia.org/pipeline/modules/epub2-to-epub3/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
			}
		} catch (ResolutionException re) {
			// Returning false skips the superclass registration, and resolveDependencies just
			// moves on without the success log.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}
	
	private URL scriptResource = null;

	@Override
	public java.net.URL getResource(String path) throws java.nio.file.NoSuchFileException {
		URL url = super.getResource(path);
		try {
			// The script's URL is looked up once, on the first call, and reused for later
			// comparisons.
			if (scriptResource == null) scriptResource = super.getResource("../xml/__processed__epub2-to-epub3.script.xpl");
			if (url.equals(scriptResource)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
			}
		} catch (ResolutionException re) {
			// A missing dependency is reported as a missing file, so callers treat the script as
			// unavailable.
			throw new NoSuchFileException("Resource " + path + " in module " + getName() + " can not be loaded: " + re.getMessage());
		}
		return url;
	}
}
