/*
 * Describes the dotify-utils module and checks its dependencies lazily. Once both references are
 * set, init parses the module's catalog; dependency checks happen only when getResource is asked
 * for dotify-transform.xpl or obfl-to-pef.script.xpl, each request testing the listed components
 * in the ModuleRegistry and the XPath function classes in the module or on the class path. A
 * failed check turns the resource lookup into a NoSuchFileException, so an unmet dependency shows
 * up as a resource that cannot be loaded.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
import java.net.URL;
import java.nio.file.NoSuchFileException;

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

@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_dotify_utils",
	service = { Module.class }
)

/**
 * This implements the generic Module class
 */
public class Module_dotify_utils extends Module {
	
	private static final Logger logger = LoggerFactory.getLogger(Module_dotify_utils.class);
	
	private boolean initialized = false;
	
	private XmlCatalogParser catalogParser = null;
	
	private ModuleRegistry moduleRegistry = null;
	
	public Module_dotify_utils() {
		super("dotify-utils", "6.5.0", "DP2 Braille Modules :: dotify-utils");
		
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
	
	// Throws when the registry has no module providing the component URI within the given version
	// range string, for example [7.0.0,8.0.0) for the braille common-utils library.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
	}
	
	// Requires catalogParser to be set first; the mandatory static references give that under the
	// component runtime, and the SPI subclass binds both before calling this.
	@Activate
	protected void init() {
		logger.debug("Initializing module " + getName());
		parseCatalog(this, catalogParser);
		logger.debug("Module " + getName() + " initialized");
	}
	
	// Checks nothing up front; dependencies are tested per resource in getResource.
	public void resolveDependencies() {
		logger.debug("No dependencies to resolve for module " + getName());
	}
	
	// First looks for the compiled class inside the module, e.g. ObflStyle maps to
	// ../org/fensavia/pipeline/braille/dotify/saxon/impl/ObflStyle.class; if that resource is
	// absent, falls back to loading the class by name, and any failure of that load becomes a
	// ResolutionException. The lookup goes through the overriding getResource below, which returns
	// such class paths without further checks.
	private void tryResolveXPathExtensionFunction(String functionClass) throws ResolutionException {
		try {
			getResource("../" + functionClass.replace('.', '/') + ".class");
		} catch (NoSuchFileException e) {
			try {
				Class.forName(functionClass);
			} catch (Throwable t) {
				throw new ResolutionException("Unresolved Java dependency: no class " + functionClass + " found on the class path");
			}
		}
	}
	
	// Cached on first use so later lookups only compare URLs; the dependency checks themselves run
	// again on every matching request.
	private URL dotifyTransformUrl = null;
	private URL obflToPefScriptUrl = null;
	public URL getResource(String resPath) throws NoSuchFileException {
		URL url = super.getResource(resPath);
		try {
			if (dotifyTransformUrl == null)
				//         dotify-transform.xpl
				dotifyTransformUrl = super.getResource("../xml/transform/dotify-transform.xpl");
			// Order matters only for which missing dependency is reported: the first failing check
			// throws and skips the rest.
			if (url.equals(dotifyTransformUrl)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/common-utils/library.xpl", "[7.0.0,8.0.0)");
				tryResolveXPathExtensionFunction("org.fensavia.pipeline.braille.css.xpath.Style");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/pef-utils/library.xsl", "[8.0.0,9.0.0)");
				tryResolveXPathExtensionFunction("org.fensavia.pipeline.braille.dotify.saxon.impl.EmbossedMediumFunctions");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/css-utils/library.xpl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xsl", "[8.0.0,9.0.0)");
				tryResolveXPathExtensionFunction("org.fensavia.pipeline.braille.dotify.saxon.impl.ObflStyle");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/css-utils/library.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.3.1,4.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/css-utils/library.xpl", "[8.0.0,9.0.0)");
				return url;
			}
			if (obflToPefScriptUrl == null)
				//         xml/obfl-to-pef.script.xpl
				obflToPefScriptUrl = super.getResource("../xml/obfl-to-pef.script.xpl");
			if (url.equals(obflToPefScriptUrl)) {
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/braille/pef-utils/library.xpl", "[8.0.0,9.0.0)");
				return url;
			}
			return url;
		} catch (ResolutionException re) {
			throw new NoSuchFileException("Resource " + resPath + " in module " + getName() + " can not be loaded: " + re.getMessage());
		}
	}
}
