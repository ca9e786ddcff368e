/*
 * Registers the html-to-dtbook module as an OSGi service and loads its contents from the module's
 * XML catalog in two phases. Activation copies the catalog's entities at once, but only records
 * its components behind placeholders and queues them. resolveDependencies later adds each queued
 * component, first checking through the module registry that the other modules' components it
 * needs exist within the required version ranges. getResource applies the same check when the
 * module's script pipeline is requested. Both references are static and mandatory, so the setters
 * run before init.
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

/**
 * Internal representation of a module.
 */
@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_html_to_dtbook",
	service = { org.fensavia.pipeline.modules.Module.class },
	property = {}
)
public class Module_html_to_dtbook extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_html_to_dtbook.class);

	public Module_html_to_dtbook() {
		super("html-to-dtbook", "2.0.9", "DAISY Pipeline 2 module :: HTML to DTBook");
		// The deferred-component lists are final, so they are created here rather than at their
		// declaration order in the class body.
		componentsToAdd = new LinkedList<>();
		componentsBeingAdded = new LinkedList<>();
	}

	@Reference(
		name = "XmlCatalogParser",
		unbind = "-",
		service = XmlCatalogParser.class,
		cardinality = ReferenceCardinality.MANDATORY,
		policy = ReferencePolicy.STATIC
	)
	public void setParser(XmlCatalogParser parser) {
		// Called before activation because the reference is static and mandatory, so init can rely
		// on it; unbind "-" means no unbind method exists.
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
	
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		// A null lookup means no registered module provides the URI in the OSGi-style range, for
		// example "[3.3.1,4.0.0)" accepts 3.3.1 up to but not including 4.0.0.
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}

	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		// The throwaway module only collects what the catalog parser finds; its empty
		// resolveDependencies and no-op logger keep parsing from attempting resolution or logging.
		Module tmpModule = new Module(getName(), getVersion(), getTitle()) {
			public void resolveDependencies() {} // can not be resolved yet
			public Logger getLogger() { return NOPLogger.NOP_LOGGER; }
		};
		Module.parseCatalog(tmpModule, catalogParser);
		for (String e : tmpModule.getEntities()) {
			addEntity(tmpModule.getEntity(e));
			logger.debug("Loaded entity: " + e);
		}
		for (URI c : tmpModule.getComponents()) {
			// not adding components as they can not be resolved yet
			components.put(c, () -> null);
			// Queued so resolveDependencies can add the real component once other modules are
			// available.
			componentsToAdd.add(tmpModule.getComponent(c)); }
		logger.debug("Module " + getName() + " initialized, but dependencies have not been resolved yet");
	}

	// deferred components
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsToAdd;
	private final LinkedList<org.fensavia.pipeline.modules.Component> componentsBeingAdded;

	// Set after the first complete pass, so every later call to resolveDependencies does nothing.
	private boolean initialized = false;

	public void resolveDependencies() {
		if (!initialized) {
			// The being-added list is non-empty only while an enclosing call is inside
			// addComponent, so a non-empty list means this call re-entered from there.
			boolean recursive = !componentsBeingAdded.isEmpty();
			if (recursive)
				logger.debug("Resolving dependencies of module " + getName() + " (continuing in recursive call)");
			else
				logger.debug("Resolving dependencies of module " + getName());
			while (true) {
				if (componentsToAdd.isEmpty()) {
					// When the queue is empty but an enclosing call is still adding components,
					// they are moved back and finished here. Trace: the outer call polls A and
					// adds it to the being-added list; addComponent(A) re-enters, this call
					// processes B and C, then re-queues A and processes it too.
					if (componentsBeingAdded.isEmpty())
						break;
					componentsToAdd.addAll(componentsBeingAdded);
					componentsBeingAdded.clear(); }
				org.fensavia.pipeline.modules.Component c = componentsToAdd.poll();
				componentsBeingAdded.add(c);
				// note that the component may be removed from the list by recursive calls
				if (addComponent(c))
					logger.debug("Loaded component: " + c.getURI());
				// Removing c from both lists afterwards means that when an inner call has already
				// handled it, the outer loop finds both lists empty and stops.
				componentsBeingAdded.remove(c);
				componentsToAdd.remove(c); }
			// An inner call has already set initialized, so only the innermost call logs
			// completion.
			if (!initialized)
				logger.debug("Done resolving dependencies of module " + getName());
			initialized = true; }
	}

	@Override
	protected boolean addComponent(org.fensavia.pipeline.modules.Component component) {
		// Dependencies are matched on the component's URI string; components not named in the
		// three branches go straight to the superclass.
		String name = component.getURI().toString();
		try {
			if ("http://www.fensavia.org/pipeline/modules/html-to-dtbook/library.xpl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/numeral-conversion.xsl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.5.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xsl", "[2.4.0,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)"); }
			else if ("http://www.fensavia.org/pipeline/modules/html-to-dtbook/format-list.xsl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/numeral-conversion.xsl", "[3.3.1,4.0.0)"); }
			else if ("http://www.fensavia.org/pipeline/modules/html-to-dtbook/epub3-to-dtbook.xsl".equals(name)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/numeral-conversion.xsl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xsl", "[2.4.0,3.0.0)"); } }
		catch (ResolutionException re) {
			// Any single missing dependency skips the whole component. For example,
			// format-list.xsl fails if the registry only offers numeral-conversion.xsl at 4.0.0.
			logger.warn("Component " + component.getURI() + " can not be loaded: " + re.getMessage());
			return false; }
		return super.addComponent(component);
	}

	// Holds the script pipeline's URL, looked up on the first getResource call and compared
	// against later results.
	private URL scriptResource = null;

	@Override
	public URL getResource(String path) throws NoSuchFileException {
		// A NoSuchFileException from the superclass propagates before any dependency check.
		URL url = super.getResource(path);
		try {
			if (scriptResource == null)
				scriptResource = super.getResource("../xml/xproc/html-to-dtbook.script.xpl");
			if (url.equals(scriptResource)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/numeral-conversion.xsl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl", "[6.5.0,7.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/epub-utils/library.xsl", "[2.4.0,3.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)"); } }
		catch (ResolutionException re) {
			// Turns a missing dependency into a not-found error, so callers cannot load the script
			// pipeline without its dependencies.
			throw new NoSuchFileException("Resource " + path + " in module " + getName() + " can not be loaded: " + re.getMessage()); }
		return url;
	}

}
