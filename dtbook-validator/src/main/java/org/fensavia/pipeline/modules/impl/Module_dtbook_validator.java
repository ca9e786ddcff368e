/*
 * Declares the dtbook-validator module, with its name, version and description, as an OSGi
 * component, and checks the module's dependencies lazily rather than up front. When the validator
 * XProc script is requested through getResource, the module registry must hold each required
 * utility library within its version range before the URL is returned. Both references are
 * mandatory and static, so the registry is bound before any resource lookup. A failed check
 * reaches the caller as a NoSuchFileException.
 */
package org.fensavia.pipeline.modules.impl;

import java.net.URI;
import java.net.URL;
import java.nio.file.NoSuchFileException;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.fensavia.pipeline.modules.ResolutionException;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_dtbook_validator",
	service = { Module.class }
)
public class Module_dtbook_validator extends Module {

	private final static Logger logger = LoggerFactory.getLogger(Module_dtbook_validator.class);
	private XmlCatalogParser catalogParser;
	private ModuleRegistry moduleRegistry;

	public Module_dtbook_validator() {
		super("dtbook-validator","3.0.12","DAISY Pipeline 2 module :: DTBook Validator");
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
	public void setModuleRegistry(ModuleRegistry r) {
		moduleRegistry = r;
	}

	// Asks the registry for a module that provides the component URI within the version range. A
	// null result means no module matches, and the exception names both the URI and the range.
	private void tryResolveComponent(String componentUri, String componentVersionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(componentUri), componentVersionRange) == null)
			throw new ResolutionException("Unresolved dependency " + componentUri + " with version=" + componentVersionRange);
	}

	// Only logs here; the real checks run when the script resource is fetched in getResource.
	public void resolveDependencies() {
		logger.debug("No dependencies to resolve for module " + getName());
	}

	// Cached URL of the validator script, looked up on the first getResource call and compared
	// against every later request.
	private URL scriptResource = null;

	@Override
	public URL getResource(String path) throws NoSuchFileException {
		URL url = super.getResource(path);
		try {
			if (scriptResource == null)
				scriptResource = super.getResource("../xml/dtbook-validator.xpl");
			// Only a request for the validator script triggers the checks; any other path returns
			// its URL without consulting the registry.
			if (url.equals(scriptResource)) {
				// Ranges use interval notation: [6.0.0,7.0.0) accepts 6.0.0 and anything above it
				// up to, but not including, 7.0.0. The first missing module stops the remaining
				// checks.
				tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl","[6.0.0,7.0.0)");

				tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl","[3.3.1,4.0.0)");

				tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl","[8.0.0,9.0.0)");

			}
		} catch (ResolutionException re) {
			// Callers see a missing file instead of a resolution error, and the message carries
			// the unresolved URI and range.
			throw new NoSuchFileException("Resource " + path + " in module " + getName() + " can not be loaded: " + re.getMessage());
		}
		return url;
	}
}
