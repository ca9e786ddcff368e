/*
 * Registers the liblouis-utils module as an OSGi Module service: the framework injects an
 * XmlCatalogParser, then activation passes it to Module.parseCatalog to read this module's
 * catalog.
 */
package org.fensavia.pipeline.modules.impl;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
	name = "org.fensavia.pipeline.modules.impl.Module_liblouis_utils"
	,service = {
		Module.class
	}
)
public class Module_liblouis_utils extends Module {

	private static final Logger logger = LoggerFactory.getLogger(Module_liblouis_utils.class);
	private boolean initialized = false;
	private XmlCatalogParser catalogParser;

	public Module_liblouis_utils() {
		super("liblouis-utils", "6.3.2", "DP2 Braille Modules :: liblouis-utils");
	}

	// Mandatory static binding keeps the component inactive until a parser exists; with no unbind
	// method, a changed parser reactivates the component instead.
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

	@Activate
	protected void init() {
		logger.debug("Initializing module " + this.getName());
		// catalogParser is non-null here because activation follows the mandatory binding.
		Module.parseCatalog(this, catalogParser);
		logger.debug("Module " + this.getName() + " initialized");
	}

	// Nothing to resolve, so this only logs.
	public void resolveDependencies() {
		logger.debug("No dependencies to resolve for module " + this.getName());
	}
}
