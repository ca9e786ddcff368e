/*
 * Publishes the libhyphen-utils module as an OSGi Module service and, once the framework has
 * injected an XML catalog parser, has the base class parse this module's catalog when the
 * component activates.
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
	name = "org.fensavia.pipeline.modules.impl.Module_libhyphen_utils",
	service = { Module.class }
)
public class Module_libhyphen_utils extends Module {

	private final static Logger logger = LoggerFactory.getLogger(Module_libhyphen_utils.class);

	private boolean initialized = false;

	public Module_libhyphen_utils() {
		super("libhyphen-utils",
		      "3.4.1",
		      "DP2 Braille Modules :: libhyphen-utils");
	}

	private XmlCatalogParser catalogParser;

	// Mandatory and static, so the component is activated only after a parser is bound, and a
	// change of parser deactivates and reactivates it; "-" declares no unbind method.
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

	@Activate
	protected void init() {
		logger.debug("Initializing module " + this.getName());
		// Depends on setParser having run first, which the mandatory reference guarantees before
		// activation.
		super.parseCatalog(this, catalogParser);
		logger.debug("Module " + this.getName() + " initialized");
	}

	// No other modules are required, so this only logs.
	public void resolveDependencies() {
		logger.debug("No dependencies to resolve for module " + this.getName());
	}
}
