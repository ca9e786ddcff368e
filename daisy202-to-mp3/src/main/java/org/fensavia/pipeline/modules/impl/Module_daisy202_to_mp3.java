/*
 * Declares the module's name, version and title as an OSGi Module and serves its resources,
 * checking dependencies lazily. When the main XProc script is requested, getResource asks the
 * injected ModuleRegistry for each required component within a version range. The first missing
 * component becomes a NoSuchFileException, and other resources are returned without any check.
 * Both references are mandatory and static, so the component is not activated until both setters
 * have run.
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
  name = "org.fensavia.pipeline.modules.impl.Module_daisy202_to_mp3",
  service = {
    Module.class
  }
)
public class Module_daisy202_to_mp3 extends org.fensavia.pipeline.modules.Module {

  public Module_daisy202_to_mp3() {
    super("daisy202-to-mp3",
          "1.1.9",
          "DAISY Pipeline 2 module :: DAISY 2.02 to MP3");
  }

  private static final Logger logger = LoggerFactory.getLogger(Module_daisy202_to_mp3.class);
  private XmlCatalogParser catalogParser;
  private ModuleRegistry moduleRegistry;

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

  // Throws when the registry has no module that offers the component URI in the given range; for
  // example, [3.4.0,4.0.0) accepts 3.4.0 up to but not including 4.0.0.
  private void tryResolveComponent(String uri, String versionRange)throws ResolutionException {
    Module m = moduleRegistry.getModuleByComponent(URI.create(uri), versionRange);
    if (m == null)
      throw new ResolutionException("Unresolved dependency " + uri + " with version=" + versionRange);
  }

  // Nothing is resolved here; the dependencies are checked in getResource when the script is
  // loaded.
  public void resolveDependencies() {
    logger.debug("No dependencies to resolve for module " + getName());
  }

// Location of the main script, looked up on first use and then reused.
private URL scriptResource = null;

@Override
public URL getResource(String path) throws NoSuchFileException {
	URL url = super.getResource(path);
	try {

		if (scriptResource == null) {
			scriptResource = super.getResource("../xml/daisy202-to-mp3.script.xpl");
		}
		// Only the script resource triggers the dependency checks, and they run again on every
		// request for it.
		if(!url.equals(scriptResource)) return url;

		// Checks stop at the first unresolved component, and later ones are not tried.
		tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xpl", "[3.4.0,4.0.0)");
		tryResolveComponent("http://www.fensavia.org/pipeline/modules/fileset-utils/library.xpl", "[8.0.0,9.0.0)");
		tryResolveComponent("http://www.fensavia.org/pipeline/modules/common-utils/library.xsl", "[3.4.0,4.0.0)");
		tryResolveComponent("http://www.fensavia.org/pipeline/modules/daisy202-utils/library.xpl", "[1.6.6,2.0.0)");
		tryResolveComponent("http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl", "[4.0.4,5.0.0)");
		tryResolveComponent("http://www.fensavia.org/pipeline/modules/audio-common/library.xpl", "[5.1.8,6.0.0)");
		tryResolveComponent("http://www.fensavia.org/pipeline/modules/file-utils/library.xsl", "[5.0.0,6.0.0)");

	} catch (ResolutionException re) {
		// Wraps the resolution failure so callers get the same exception type as for a missing
		// file, keeping the registry's message.
		throw new NoSuchFileException("Resource " + path + " in module " + getName() + " can not be loaded: " + re.getMessage());
	}
	return url;
}
}
