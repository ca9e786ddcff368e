/*
 * Registers the epub-utils module as an OSGi service and loads its catalog in two phases. On
 * activation it reads the catalog into a throwaway module, copies the entities over and records
 * each component only as a placeholder. resolveDependencies later adds the queued components one
 * by one through addComponent. addComponent first asks the module registry for every declared
 * dependency of the module's library.xpl and refuses that component if one is missing. Two queues
 * keep the work in order when resolveDependencies is re-entered while a component is being added.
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
 * <p>Module with name=epub-utils.</p>
 */
@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_epub_utils",
	service = { Module.class }
)
public class Module_epub_utils extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_epub_utils.class);

	// Set true at the end of the first complete resolveDependencies pass, so any later call does
	// nothing.
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	// components still to be added, and components whose addition is in progress
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
	// Holds a component while its addComponent call runs, so a nested resolveDependencies call can
	// tell it started inside another pass.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();

	public Module_epub_utils() {
		super("epub-utils", "2.4.1", "DAISY Pipeline 2 module :: EPUB Utilities");
	}

	// Static and mandatory, so Declarative Services injects the parser before init runs; "-" means
	// there is no unbind method.
	@Reference(
		name = "XmlCatalogParser",
		unbind = "-",
		service = XmlCatalogParser.class,
		cardinality = ReferenceCardinality.MANDATORY,
		policy = ReferencePolicy.STATIC
	)
	public void setParser(XmlCatalogParser parser) {
		this.catalogParser = parser;
	}

	// Injected before activation like the parser; tryResolveComponent relies on it being set.
	@Reference(
		name = "ModuleRegistry",
		unbind = "-",
		service = ModuleRegistry.class,
		cardinality = ReferenceCardinality.MANDATORY,
		policy = ReferencePolicy.STATIC
	)
	public void setModuleRegistry(ModuleRegistry registry) {
		this.moduleRegistry = registry;
	}

	// Fails when the registry finds no module that provides the URI within the range, where
	// "[3.4.0,4.0.0)" accepts 3.4.0 up to but not including 4.0.0.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	// Needs catalogParser, which is why both references are mandatory and static.
	@Activate
	protected void init() {

		logger.debug("Initializing module " + this.getName());

		// use temporary module object to read catalog
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
			public void resolveDependencies() {} // no dependencies
			public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
		};
		parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			this.addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		for (URI c : tmpModule.getComponents()) {
			// The URI is listed in the inherited components map with a lambda returning null until
			// resolveDependencies adds the real component.
			components.put(c, () -> null); // placeholder; the component is added in resolveDependencies
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + this.getName() + " initialized, but dependencies have not been resolved yet");
	}

	public void resolveDependencies() {
		if (!initialized) {
			// Non-empty only when this call is nested inside an addComponent of an outer pass.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + this.getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + this.getName());
			while (true) {
				if (componentsToAdd.isEmpty()) {
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						// Components still being added by an outer pass are put back in the queue,
						// so this pass handles them before it marks the module done.
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				// call addComponent instead of .put
				if (addComponent(c)) // will call tryResolveComponent for each dependency
					logger.debug("Loaded component: " + c.getURI());
				// The component leaves both queues, because a nested pass may have queued it
				// again; without this the outer loop would add it a second time.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
				// components might have been added recursively by the previous call
			}
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + this.getName());
			// A nested pass also sets this, so once the outer pass finishes, later calls return at
			// once.
			initialized = true;
		}
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Only this component has declared dependencies; every other URI goes straight to
			// super.addComponent.
			if ("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl".equals(name)) {
				// Checked in order; the first URI the registry cannot supply throws, and the rest
				// are not checked.
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/i18n.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xsl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/odf-utils/library.xpl", "[1.0.7,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mathml-utils/library.xpl", "[1.1.1,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/uri-functions.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl", "[4.2.1,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/zip-utils/library.xpl", "[2.1.10,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/ace-adapter/library.xpl", "[1.0.12,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/tts-common/library.xpl", "[9.0.0,10.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl", "[4.0.4,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epubcheck-adapter/library.xpl", "[1.1.14,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/validation-utils/library.xpl", "[2.0.3,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			}
		} catch (ResolutionException re) {
			// Returning false skips super.addComponent, so the URI keeps only its null placeholder
			// and resolveDependencies logs no load for it.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}

}
