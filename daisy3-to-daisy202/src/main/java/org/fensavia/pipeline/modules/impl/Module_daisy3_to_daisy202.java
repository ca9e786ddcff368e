/*
 * An OSGi component that publishes a pipeline module and loads its catalog entities and components
 * in two stages. On activation it parses the catalog through the injected XmlCatalogParser into a
 * throwaway Module, copies the entities at once and queues the components. resolveDependencies
 * later drains that queue through addComponent. addComponent checks required library components
 * and version ranges against the injected ModuleRegistry before handing off to the superclass.
 * Both references are mandatory and static, so they are bound before init runs.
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
	name = "org.fensavia.pipeline.modules.impl.Module_daisy3_to_daisy202",
	service = { Module.class }
)
public class Module_daisy3_to_daisy202 extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_daisy3_to_daisy202.class);

	public Module_daisy3_to_daisy202() {
		super("daisy3-to-daisy202","2.1.8","DAISY Pipeline 2 module :: DAISY 3 to DAISY 2.02");
	}

	// Once true, resolveDependencies returns immediately, so the queue is drained only once.
	private boolean initialized = false; // set once all components have been processed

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

	private XmlCatalogParser catalogParser;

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

	private ModuleRegistry moduleRegistry;

	// A null lookup result from the registry becomes a ResolutionException, which addComponent
	// turns into a skipped component.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// do not use `this` because at this point dependencies have not been resolved
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
				public void resolveDependencies() {}
				public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
			};
		parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		for (URI c : tmpModule.getComponents()) {
			// Each URI goes into the inherited components map with a lambda returning null, so the
			// URI is listed before the real component is added during resolution.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	// Components parsed in init but not yet passed to addComponent, in catalog order.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<org.fensavia.pipeline.modules.Component>();
	// Components whose addComponent call is still in progress, possibly in an outer frame of a
	// recursive resolveDependencies call.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<org.fensavia.pipeline.modules.Component>();

	public void resolveDependencies() {
		if (initialized)
			return;
		// a non-empty list of components being added means this is a
		// recursive call made while adding a component
		boolean recursive = !componentsBeingAdded.isEmpty();
		if (recursive)
			logger.debug("Resolving dependencies of module "+getName() + " (continuing in recursive call)");
		else
			logger.debug("Resolving dependencies of module "+getName());
		while (true) {
			if (componentsToAdd.isEmpty()) {
				if (componentsBeingAdded.isEmpty()) {
					// A recursive call sets initialized before the outer call reaches here, so the
					// completion message is logged once.
					if (!initialized)
						logger.debug("Done resolving dependencies of module "+getName());
					break;
				} else {
					// Only a recursive call gets here: the components its outer frames are still
					// adding are queued again and added in this call.
					componentsToAdd.addAll(componentsBeingAdded);
					componentsBeingAdded.clear();
				}
			}
			org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
			componentsBeingAdded.add(c);
			// A false result means a dependency was missing; the component is dropped and not
			// retried.
			if (addComponent(c))
				logger.debug("Loaded component: " + c.getURI());
			componentsBeingAdded.remove(c);
			// A recursive call may have re-queued c, so it is removed again to avoid a second add
			// after returning.
			componentsToAdd.remove(c);
		}
		initialized = true;
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Components are matched by their full URI string. Both known URIs need the same seven
			// libraries, and any other URI goes straight to the superclass unchecked.
			if ("http://www.fensavia.org/pipeline/modules/daisy3-to-daisy202/daisy3-to-daisy202.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl", "[4.2.1,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl", "[1.6.6,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/daisy3-to-daisy202/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl", "[4.2.1,5.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl", "[1.6.6,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl", "[4.0.4,5.0.0)");
			}
		} catch (ResolutionException re) {
			// A warning is logged and false returned, so resolveDependencies carries on with the
			// rest of the queue.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}
}
