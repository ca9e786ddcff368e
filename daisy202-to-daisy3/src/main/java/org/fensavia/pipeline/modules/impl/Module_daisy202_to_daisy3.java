/*
 * Registers the daisy202-to-daisy3 module as an OSGi Module service, built with its name, version
 * and title. A static, mandatory reference to a ModuleRegistry is injected before the component
 * activates, and is also required by a registry lookup. getResource returns whatever the base
 * class finds. When the request is for the module's own script, it first checks that each of
 * eleven component URIs is provided by a registered module within a version range. The first
 * missing one becomes a NoSuchFileException.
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

@Component(name = "org.fensavia.pipeline.modules.impl.Module_daisy202_to_daisy3",
	service = { Module.class }
)
public class Module_daisy202_to_daisy3 extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_daisy202_to_daisy3.class);

	private XmlCatalogParser catalogParser;

	public Module_daisy202_to_daisy3() {
		super("daisy202-to-daisy3","1.0.11","DAISY Pipeline 2 module :: DAISY 2.02 to DAISY 3");
	}

	// Because the policy is static and the cardinality is mandatory, the component cannot activate
	// until a parser is bound; the unbind value "-" declares no unbind method.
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
	public void setModuleRegistry(ModuleRegistry reg) {
		moduleRegistry = reg;
	}

	// Asks the registry for a module that provides the URI within the given range string. A null
	// result counts as unresolved, and the message echoes both values. URI.create throws
	// IllegalArgumentException if the string is not a valid URI.
	private void tryResolveComponent(String uri, String versionRange) throws ResolutionException {
		if (moduleRegistry.getModuleByComponent(URI.create(uri), versionRange) == null)
			throw new ResolutionException("Unresolved dependency "+uri+" with version="+versionRange);
	}

	// Only logs; the dependency checks in this class run inside getResource when the script is
	// requested.
	public void resolveDependencies() {
		logger.debug("No dependencies to resolve for module "+getName());
	}
	// Holds the script URL, looked up through the base class on the first getResource call and
	// then reused.
	private URL scriptResource = null;
	@Override
	public URL getResource(String name) throws NoSuchFileException {
		// A NoSuchFileException from the base lookup propagates before any dependency check.
		URL res = super.getResource(name);
		try {
			if (scriptResource == null)
				scriptResource = super.getResource("../xml/daisy202-to-daisy3.script.xpl");
			// Resources other than the script are returned at once. The checks below run again on
			// every request for the script, because their outcome is not stored.
			if (!res.equals(scriptResource))
				return res;

			// Checks run in this order and stop at the first one that fails, so the error names
			// only that first URI and range.
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl","[3.4.0,4.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/generate-id.xsl","[3.4.0,4.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy3-utils/library.xpl","[4.2.1,5.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl","[8.0.0,9.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xpl","[5.0.0,6.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/dtbook-utils/library.xpl","[6.1.0,7.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-to-dtbook/library.xpl","[2.0.9,3.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl","[1.6.6,2.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/library.xpl","[4.0.4,5.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl","[4.0.4,5.0.0)");
			tryResolveComponent("http://www.fensavia.org/pipeline/modules/html-utils/library.xpl","[6.6.0,7.0.0)");
			return res;
		}catch (ResolutionException re) {
			// Carries the requested name, the module name and the unresolved URI with its range in
			// one message.
			throw new NoSuchFileException("Resource "+name+" in module "+getName()+" can not be loaded: "+re.getMessage());
		}
	}

}
