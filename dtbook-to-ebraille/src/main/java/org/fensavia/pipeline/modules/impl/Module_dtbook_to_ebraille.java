/*
 * Declares the dtbook-to-ebraille module and loads its contents in two phases. On activation, init
 * reads the module's XML catalog through a throwaway Module, copies its entities, and queues every
 * component while registering each URI with a placeholder. Later, resolveDependencies drains that
 * queue and calls addComponent on each entry. For the main conversion script, addComponent first
 * checks that a Java class and each required library component in its version range can be found.
 * It skips the script with a warning if any is missing. The two lists let a re-entrant call finish
 * work that an outer call started.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
import java.nio.file.NoSuchFileException;
import java.util.LinkedList;
import java.util.function.Supplier;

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
	name = "org.fensavia.pipeline.modules.impl.Module_dtbook_to_ebraille",
	service = { org.fensavia.pipeline.modules.Module.class }
)
public class Module_dtbook_to_ebraille extends org.fensavia.pipeline.modules.Module {
	private static final Logger logger = LoggerFactory.getLogger(Module_dtbook_to_ebraille.class);
	// Set once resolveDependencies has emptied both component lists; later calls then do nothing.
	private boolean initialized = false;
	private org.fensavia.pipeline.xmlcatalog.XmlCatalogParser catalogParser;
	private org.fensavia.pipeline.modules.ModuleRegistry moduleRegistry;
	private final java.util.LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd = new java.util.LinkedList<>();
	// Holds components whose addComponent call is under way; this list is non-empty on entry to
	// resolveDependencies only when that call re-enters it.
	private final java.util.LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded = new java.util.LinkedList<>();

	public Module_dtbook_to_ebraille() {
		super("dtbook-to-ebraille", "1.2.0", "DAISY Pipeline 2 module :: DTBook to eBraille");
	}

	@Reference(name = "XmlCatalogParser", unbind = "-", service = org.fensavia.pipeline.xmlcatalog.XmlCatalogParser.class, cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	public void setParser(org.fensavia.pipeline.xmlcatalog.XmlCatalogParser parser) { catalogParser = parser; }

	@Reference(name = "ModuleRegistry", unbind = "-", service = org.fensavia.pipeline.modules.ModuleRegistry.class, cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	public void setModuleRegistry(org.fensavia.pipeline.modules.ModuleRegistry registry) { moduleRegistry = registry; }

	private void tryResolveComponent(String uri, String versionRange) throws org.fensavia.pipeline.modules.ResolutionException {
		// A null lookup means no registered module supplies this URI in the range; for example,
		// "[3.4.0,4.0.0)" accepts 3.4.0 up to, but not including, 4.0.0.
		if (moduleRegistry.getModuleByComponent(java.net.URI.create(uri), versionRange) == null)
			throw new org.fensavia.pipeline.modules.ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		Module tmpModule = new org.fensavia.pipeline.modules.Module(getName(), getVersion(), getTitle()) {
			public void resolveDependencies() {}
			public org.slf4j.Logger getLogger() { return org.slf4j.helpers.NOPLogger.NOP_LOGGER; }
		};
		Module.parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		for (java.net.URI c : tmpModule.getComponents()) {
			// Each URI is listed at once with a supplier that yields null; the real component
			// waits in componentsToAdd until resolveDependencies runs.
			components.put(c, () -> null);
			componentsToAdd.add(tmpModule.getComponent(c));
		}
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	public void resolveDependencies() {
		if (!initialized) {
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			// Example with the queue [A, B]: the outer call takes A. If adding A re-enters this
			// method, the inner call adds B, finds componentsToAdd empty, moves A back from
			// componentsBeingAdded, processes it, sets initialized and returns. The outer call
			// then finds both lists empty and returns.
			while (true) {
				if (componentsToAdd.isEmpty()) {
					if (componentsBeingAdded.isEmpty()) {
						// False only in an outer call whose nested call has already finished,
						// which keeps completion from being logged twice.
						if (!initialized)
							logger.debug("Done resolving dependencies of module " + getName());
						initialized = true;
						return;
					} else {
						componentsToAdd.addAll(componentsBeingAdded);
						componentsBeingAdded.clear();
					}
				}
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				// Recording c before adding it lets a nested call see that resolution is in
				// progress and pick c up again.
				componentsBeingAdded.add(c);
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				componentsBeingAdded.remove(c);
				// c is also removed from componentsToAdd in case a nested call moved it back
				// there.
				componentsToAdd.remove(c);
			}
		}
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		String name = component.getURI().toString();
		try {
			// Only the main script is checked; every other component goes straight to the base
			// addComponent.
			if ("http://www.fensavia.org/pipeline/modules/dtbook-to-ebraille/dtbook-to-ebraille.xpl".equals(name)) {
				tryResolveXPathExtensionFunction("org.fensavia.pipeline.braille.css.xpath.StyledText");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl", "[6.1.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/common-utils/library.xpl", "[7.0.0,8.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/common-utils/library.xsl", "[7.0.0,8.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-to-epub3/library.xpl", "[2.8.0,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xpl", "[2.4.1,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
			}
		} catch (ResolutionException re) {
			// The first unresolved dependency stops the checks and leaves the script unloaded;
			// returning false makes resolveDependencies skip the loaded message.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false;
		}
		return super.addComponent(component);
	}

	private void tryResolveXPathExtensionFunction(String className) throws org.fensavia.pipeline.modules.ResolutionException {
		// The resource lookup's result is discarded; only whether it throws NoSuchFileException
		// decides whether the class path is tried.
		try {
			// Example: org.fensavia.pipeline.braille.css.xpath.StyledText becomes
			// ../org/fensavia/pipeline/braille/css/xpath/StyledText.class.
			getResource("../" + className.replace('.', '/') + ".class");
		} catch (java.nio.file.NoSuchFileException e) {
			// not packaged in this module; fall back to the class path
			try {
				// Class.forName also initializes the class, so catching Throwable turns a missing
				// class or any linkage or initializer error into a ResolutionException.
				Class.forName(className);
			} catch (Throwable e2) {
				throw new org.fensavia.pipeline.modules.ResolutionException("Unresolved Java dependency: no class " + className + " found on the class path");
			}
		}
	}
}
