/*
 * Registers a pipeline module as an OSGi component, loads its catalog at activation and delays
 * adding its components until resolveDependencies runs. init parses the catalog into a throwaway
 * Module, copies the entities across, and for each component stores a placeholder in components
 * while queuing the real one in componentsToAdd. resolveDependencies drains that queue through
 * addComponent. For two library and script URIs, addComponent first asks the ModuleRegistry for
 * each required component within a version range, and logs and skips the component when any one is
 * missing.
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
	name = "org.fensavia.pipeline.modules.impl.Module_dtbook_to_zedai",
	service = { Module.class }
)
public class Module_dtbook_to_zedai extends Module {
	
	private static final Logger logger = LoggerFactory.getLogger(Module_dtbook_to_zedai.class);
	
	public Module_dtbook_to_zedai() {
		// init reads these three values back through getName, getVersion and getTitle to build its
		// temporary module.
		super("dtbook-to-zedai", "4.2.0", "DAISY Pipeline 2 module :: DTBook to ZedAI");
	}
	
	private XmlCatalogParser catalogParser;
	
	// unbind "-" declares no unbind method; with the static policy, losing the service deactivates
	// the component instead of rebinding it.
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
	
	// versionRange is passed through unchanged in OSGi range syntax, so "[3.4.0,4.0.0)" accepts
	// 3.4.0 up to but not including 4.0.0. A null lookup becomes a ResolutionException, which
	// addComponent turns into a warning.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}
	
	// Set to true only by resolveDependencies once both queues are empty; after that, later calls
	// return without doing anything.
	private boolean initialized = false;
	
	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// The temporary module has an empty resolveDependencies and a logger that discards
		// everything; it only collects what parseCatalog finds, which is then copied into this
		// module.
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
			// The real Component object is only queued here and reaches addComponent later, in
			// resolveDependencies.
			components.put(c, () -> null); // placeholder until the component is added
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}
	
	// componentsToAdd holds components still to be added; componentsBeingAdded holds the one
	// currently inside addComponent.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();
	public void resolveDependencies() {
		if (!initialized) {
			// A non-empty componentsBeingAdded means this call was entered while an outer call was
			// still adding a component.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				if (componentsToAdd.isEmpty()) {
					if (componentsBeingAdded.isEmpty()) {
						// A nested call may already have set the flag, so the completion message
						// is logged only by the call that finishes first.
						if (!initialized)
							logger.debug("Done resolving dependencies of module " + getName());
						initialized = true;
						return;
					} else {
						// recursive call
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				componentsBeingAdded.remove(c);
				// Removes c in case a nested call queued it again, so the outer loop does not
				// process it twice.
				componentsToAdd.remove(c);
			}
		}
	}
	
	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Both branches check the same fourteen dependencies, stopping at the first missing
			// one. Any other URI goes straight to the superclass with no check.
			if ("http://www.fensavia.org/pipeline/modules/dtbook-to-zedai/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/i18n.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/numeral-conversion.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.1.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/metadata-utils/library.xpl", "[2.0.2,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-utils/library.xpl", "[1.3.1,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xsl", "[2.1.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			} else if ("http://www.fensavia.org/pipeline/modules/dtbook-to-zedai/dtbook-to-zedai.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xpl", "[2.1.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/i18n.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/numeral-conversion.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.1.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/metadata-utils/library.xpl", "[2.0.2,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/zedai-utils/library.xpl", "[1.3.1,2.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/mediatype-utils/library.xsl", "[2.1.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			}
		} catch (ResolutionException re) {
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			// A failed component is not added, and its init placeholder stays in components.
			return false;
		}
		// Only reached when every listed dependency resolved; the result decides whether
		// resolveDependencies logs the component as loaded.
		return super.addComponent(component);
	}
}
