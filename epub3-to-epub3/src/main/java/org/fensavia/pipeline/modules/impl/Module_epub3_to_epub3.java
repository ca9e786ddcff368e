/*
 * An OSGi component that publishes one pipeline Module and loads its catalog contents in two
 * phases. Activation parses the catalog through a throwaway module, copies its entities and queues
 * its components, reserving each URI with a null-yielding entry. A later resolveDependencies call
 * drains the queue, and addComponent admits a component only if the registry can supply every
 * module it depends on within the required version range. The queues and the initialized flag are
 * shared instance state, so resolveDependencies has nothing to add until init has run.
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
	name = "org.fensavia.pipeline.modules.impl.Module_epub3_to_epub3",
	service = { Module.class }
)
public class Module_epub3_to_epub3 extends Module {

	private final static Logger logger = LoggerFactory.getLogger(Module_epub3_to_epub3.class);

	public Module_epub3_to_epub3() {
		// The name, version and title given here are copied into the temporary module in init, so
		// the catalog is parsed under the same identity.
		super("epub3-to-epub3", "5.1.0", "DAISY Pipeline 2 module :: EPUB 3 Enhancer");
	}

	// Set only at the end of the first resolveDependencies pass; once true, later calls do
	// nothing.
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
		// Static mandatory reference, so this setter runs before init and the parser is set there.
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

	// A null answer from the registry becomes a ResolutionException carrying the URI and range,
	// which addComponent turns into a warning; a malformed uri makes URI.create throw
	// IllegalArgumentException, which is not caught there.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException(
				"Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());

		// Load entities listed in catalog.xml.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
				@Override
				public void resolveDependencies() {}
				@Override
				public Logger getLogger() {
					// Silences the parse step so that only this class's own debug lines report
					// what was loaded.
					return NOPLogger.NOP_LOGGER;
				}
			};
		// Fills the temporary module rather than this one, so components can be held back and
		// added only after their dependencies check out.
		Module.parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}

		// Register the catalog's components with a placeholder; they are added once their dependencies are resolved.
		for (URI c : tmpModule.getComponents()) {
			// Reserves the URI with an entry yielding null, so the component is listed while still
			// unresolved.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}

		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	public void resolveDependencies() {
		if (!initialized) {
			// A non-empty componentsBeingAdded means an outer call is still inside addComponent,
			// i.e. resolving a dependency led back into this method.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				if (componentsToAdd.isEmpty()) { // handle recursion
					if (componentsBeingAdded.isEmpty()) // base case
						break;
					else {
						// In a nested call the outer call's in-flight component is requeued so
						// this call finishes it; e.g. the outer call is adding A and re-enters,
						// the inner call drains B, then takes A back from componentsBeingAdded and
						// adds it.
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				final org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// Removed whether or not addComponent succeeded, so the list holds only components
				// on the current call stack.
				componentsBeingAdded.remove(c);
				// Drops any copy of c still queued, such as one requeued by a nested call, so it
				// is not added twice.
				componentsToAdd.remove(c); // remove duplicates
			}
			// When a nested call has already finished the work and set initialized, the outer call
			// skips this log line.
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			initialized = true;
		}
	}

	// Filled once by init and drained by resolveDependencies.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
	// Components whose addComponent call is in progress, used to detect and continue through
	// re-entrant calls.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();

	@Override
	// only add component if it resolves correctly
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Only the two components matched here are checked, both against the same eleven
			// dependencies; any other URI goes straight to the superclass.
			if ("http://www.fensavia.org/pipeline/modules/epub3-to-epub3/library.xpl".equals(name)) {
				// Ranges use interval notation: [3.4.0,4.0.0) accepts 3.4.0 up to but excluding
				// 4.0.0, so 3.9.2 passes and 4.0.0 fails.
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/css-utils/library.xpl", "[5.0.1,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/tts-common/library.xpl", "[9.0.0,10.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/common-utils/library.xpl", "[7.0.0,8.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/epub3-to-epub3/epub3-to-epub3.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/css-utils/library.xpl", "[5.0.1,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/tts-common/library.xpl", "[9.0.0,10.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/common-utils/library.xpl", "[7.0.0,8.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.6.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			}
		} catch (ResolutionException re) {
			// The first missing dependency stops the remaining checks, and the component is
			// skipped instead of failing the whole module.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		// Reached when every listed dependency was found, or when the component has none listed
		// here.
		return super.addComponent(component);
	}
}
