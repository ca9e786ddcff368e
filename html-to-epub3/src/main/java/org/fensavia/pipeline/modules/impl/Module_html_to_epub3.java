/*
 * Registers an OSGi module service whose catalog is read when the component is activated and whose
 * components are added later, once their required libraries can be found. Activation parses the
 * catalog into a throwaway module, copies its entities, and queues its components.
 * resolveDependencies then drains that queue through addComponent, which checks the required
 * libraries of known components against the module registry before passing the component to the
 * base class. A component with a missing dependency is logged and skipped; the rest of the module
 * still loads.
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
	name = "org.fensavia.pipeline.modules.impl.Module_html_to_epub3",
	service = { Module.class }
)
public class Module_html_to_epub3 extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_html_to_epub3.class);

	// Set only after the queue has been fully drained, so that later calls to resolveDependencies
	// do nothing.
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
	// Holds the component currently inside addComponent. It is non-empty only during that call,
	// which is how a nested call detects that it is nested.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();

	public Module_html_to_epub3() {
		super("html-to-epub3", "2.5.2", "DAISY Pipeline 2 module :: HTML to EPUB 3");
	}

	// Mandatory static references keep this component from activating until both services are
	// bound, so init and addComponent can rely on them being set.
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
		// A null lookup means no registered module provides this URI within the range. For
		// example, "[3.4.0,4.0.0)" accepts 3.4.0 up to, but not including, 4.0.0.
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null) {
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
		}
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// Parsing fills a separate module with the same name, version and title. Its no-op logger
		// and empty resolveDependencies keep that module silent and inert.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
			public void resolveDependencies() {
			}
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
			// The URI is registered at once with a supplier yielding null, so the component is
			// known before it is really added. The actual component waits in componentsToAdd.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	/*
	 * Note that this method can be re-entered recursively while a previous call is
	 * still adding components.
	 */
	@Override
	public void resolveDependencies() {
		if (!initialized) {
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				// In a nested call the queue can be empty while the outer call's component is
				// still marked as being added. That component is moved back to the queue and
				// finished here.
				if (componentsToAdd.isEmpty())
					if (componentsBeingAdded.isEmpty())
						break;
					else {
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				if (addComponent(c)) {
					logger.debug("Loaded component: " + c.getURI());
				}
				// Removing the component from both lists lets an outer call drop one that a nested
				// call already re-queued and added, so it is not tried a third time.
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
			// Only these two URIs have dependency checks, and both need the same six libraries.
			// The first library that is missing throws and skips the remaining checks; any other
			// component goes straight to the base class.
			if ("http://www.fensavia.org/pipeline/modules/html-to-epub3/html-to-epub3.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl", "[2.6.2,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/html-to-epub3/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-to-html/library.xpl", "[2.6.2,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
			}
		} catch (ResolutionException re) {
			// Returning false leaves the component out, and the resolve loop moves on to the next
			// one.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}
}
