/*
 * Registers an OSGi module whose entities and components come from an XML catalog, and adds each
 * component only after the module registry supplies its dependencies. Activation parses the
 * catalog into a throwaway module and copies its entities. It also reserves each component URI
 * with an empty placeholder and queues the real component. A later resolveDependencies call drains
 * that queue. For each component, addComponent checks every listed dependency against a version
 * range before handing it to the base class.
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
 * Published under the Module service; its two mandatory static references mean the framework calls
 * both setters before init runs.
 */
@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_epub3_to_daisy202",
	service = { Module.class }
)
public class Module_epub3_to_daisy202 extends Module { private static final Logger logger = LoggerFactory.getLogger(Module_epub3_to_daisy202.class);
	
	public Module_epub3_to_daisy202() {
		super("epub3-to-daisy202","2.2.11","DAISY Pipeline 2 module :: EPUB 3 to DAISY 2.02");
	}
	
	// Set once the queue has been drained; after that resolveDependencies does nothing.
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	// Components parsed from the catalog that still await their dependency check, in catalog
	// order.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
	// Components whose addComponent call is under way; a non-empty list on entry to
	// resolveDependencies marks a nested call.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();
	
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
	
	// A null lookup result counts as unresolved. The range uses OSGi notation, so "[3.4.0,4.0.0)"
	// accepts 3.4.0 up to but excluding 4.0.0.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency "+uri+" with version="+versionRange);
	}
	
	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// The throwaway module only collects what the catalog parser finds; its no-op
		// resolveDependencies and silent logger keep parsing from resolving anything or writing
		// log output.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
			public void resolveDependencies() {};
			public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
		};
		Module.parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		for (URI c : tmpModule.getComponents()) {
			// A supplier yielding null makes the URI known under this module before the component
			// is loaded; the real object waits in the queue.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}
	
	public void resolveDependencies() {
		if (!initialized) {
			// True only when this is entered during an outer loop's addComponent call, while that
			// call still holds a component in progress.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				// When the queue is empty, components still marked in progress by an outer call
				// are moved back and handled here, so a nested call finishes the whole set.
				if (componentsToAdd.isEmpty())
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				// Each component stays marked in progress for the length of its addComponent call.
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// Removing it from both lists covers a component that a nested call re-queued
				// while this call was adding it.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
			}
			// A nested call may already have set the flag, in which case only that call logs
			// completion.
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			initialized = true;
		}
	}
	
	// Only the two URIs below carry a dependency list, and both lists are identical; any other
	// component goes straight to the base class.
	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Checks run in order and the first missing one stops the rest, e.g. an absent
			// fileset-utils library means none of the later lookups run.
			if ("http://www.fensavia.org/pipeline/modules/epub3-to-daisy202/epub3-to-daisy202.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xsl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl", "[1.6.6,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/uri-functions.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl", "[4.0.4,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/epub3-to-daisy202/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xsl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl", "[1.6.6,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/uri-functions.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl", "[4.0.4,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			}
		} catch (ResolutionException re) {
			// A failed check is logged as a warning instead of propagating, and false tells
			// resolveDependencies that the component was not loaded.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		// Reached only when every listed dependency resolved, or when the component has no list.
		return super.addComponent(component);
	}
}
