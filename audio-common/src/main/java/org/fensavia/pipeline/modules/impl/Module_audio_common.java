/*
 * Registers an OSGi module component that loads its catalog entities at activation but adds its
 * components only when dependency resolution is requested. init parses the catalog into a
 * temporary module, copies its entities over and queues its components. resolveDependencies then
 * drains that queue through addComponent. For the library component, addComponent first checks
 * extra Java and cross-module dependencies and skips the component if any is missing. Two queues
 * let a nested call to resolveDependencies, made while a component is being added, carry on the
 * same work.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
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
	name = "org.fensavia.pipeline.modules.impl.Module_audio_common",
	service = { Module.class }
)
public class Module_audio_common extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_audio_common.class);
	
	// Set once the queue has been fully drained; after that, resolveDependencies does nothing.
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;

	// Components parsed at activation but not yet processed.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new LinkedList<>();
	// Components whose addComponent call is in progress, so a nested resolveDependencies call can
	// see and finish them.
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new LinkedList<>();

	public Module_audio_common() {
		super("audio-common", "5.1.8", "DAISY Pipeline 2 module :: Audio API");
	}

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

	// Resolved when the registry finds a module for the URI within the half-open range, e.g.
	// "[5.0.0,6.0.0)" accepts 5.9.0 but not 6.0.0.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// The temporary module's resolveDependencies does nothing and its logger discards output,
		// so parsing the catalog starts no resolution.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
			@Override
			public void resolveDependencies() {}
			@Override
			public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
		};
		parseCatalog(tmpModule, catalogParser);

		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		for (URI c: tmpModule.getComponents()) {
			// Each URI is mapped to a supplier that returns null, so the component is listed
			// before its dependencies are checked.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	public void resolveDependencies() {
		if (!initialized) {
			// The in-progress list is only non-empty when this call runs inside an outer
			// addComponent.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				// An empty queue with components still in progress means an outer call is mid-add,
				// so those components are moved back and processed here.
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
				// A nested call may have re-queued this component, so it is removed from both
				// lists to keep it from being added twice.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c);
			}
			// A nested call may already have set the flag, so the closing message is logged only
			// once.
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			initialized = true;
		}
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// additional dependencies beyond catalog entries
			if ("http://www.fensavia.org/pipeline/modules/audio-common/library.xpl".equals(name)) {
				tryResolveXPathExtensionFunction("org.fensavia.pipeline.audio.saxon.impl.TranscodeAudioFileDefinition$TranscodeAudioFile");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
			}
		} catch (ResolutionException re) {
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}

	private void tryResolveXPathExtensionFunction(String className) throws ResolutionException {
		try {
			// Looks for the class file as a module resource, e.g. "a.b.C$D" becomes
			// "../a/b/C$D.class". If the file is missing, the check falls back to class loading.
			getResource("../" + className.replace('.', '/') + ".class");
			return; // Java extension function in OSGi
		} catch (NoSuchFileException e) {
			// continue
		}
		try {
			Class.forName(className);  // Java extension function in CP
		} catch (Throwable e) {
			throw new ResolutionException("Unresolved Java dependency: no class " + className + " found on the class path");
		}
	}
}
