/*
 * Wires a StylesheetParametersWebServiceExtension delegate entirely inside the constructor,
 * pulling its dependencies from ServiceLoader before attachTo can hand it a router. Four binding
 * blocks run in a fixed order. URIResolver, DatatypeRegistry and UserAgentStylesheetRegistry each
 * need exactly one bound provider, while MediumProvider accepts any number, including none. If a
 * required dependency is not found, construction ends with a RuntimeException, so no partly wired
 * instance is ever returned to a caller. The properties map holds only "component.name".
 */
package org.fensavia.pipeline.css.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.URIResolver;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.css.MediumProvider;
import org.fensavia.pipeline.css.UserAgentStylesheetRegistry;
import org.fensavia.pipeline.datatypes.DatatypeRegistry;
import org.fensavia.pipeline.webservice.restlet.WebServiceExtension;
import org.restlet.routing.Router;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StylesheetParametersWebServiceExtension_SPI implements ServiceWithProperties, WebServiceExtension {

	private final static Logger spi_log = LoggerFactory.getLogger(StylesheetParametersWebServiceExtension_SPI.class);
	private final Map spi_props;
	private boolean spi_deactivated = false;
	/**
	 * Initialised before the constructor body runs, so the binding blocks below can already call
	 * the delegate's setters.
	 */
	private final StylesheetParametersWebServiceExtension delegate = new StylesheetParametersWebServiceExtension();

	public StylesheetParametersWebServiceExtension_SPI() {
		spi_log.trace("Creating StylesheetParametersWebServiceExtension");
		spi_props = new HashMap();
		spi_props.put("component.name", "stylesheet-parameters-service-extension");
		{
			spi_log.trace("Binding javax.xml.transform.URIResolver services...");
			// With minRef and maxRef both 1, the loop stops after the first successful bind. For
			// example, given two resolvers, only the first is passed to setURIResolver and
			// refCount ends at 1.
			int minRef = 1; int maxRef = 1; int refCount = 0;
			try {
				Iterator<URIResolver> iter = ServiceLoader.load(URIResolver.class).iterator();
				while (iter.hasNext()) {
					// A failure for one candidate, in next() or in the setter, is logged and
					// refCount stays unchanged, so a later provider can still satisfy the
					// requirement.
					try {
						URIResolver s = iter.next();
						delegate.setURIResolver(s);
						spi_log.trace("Bound javax.xml.transform.URIResolver service: " + s.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(s)));
						if (++refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding javax.xml.transform.URIResolver service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding javax.xml.transform.URIResolver services", e);
			}
			// Checked only after the loop, so a requirement that errors left unmet still fails
			// construction.
			if (refCount < minRef) {
				spi_log.warn("No javax.xml.transform.URIResolver found");
				throw new RuntimeException("No javax.xml.transform.URIResolver found");
			}
			spi_log.trace("Bound " + refCount + " javax.xml.transform.URIResolver services.");
		}
		{
			spi_log.trace("Binding org.fensavia.pipeline.datatypes.DatatypeRegistry services...");
			// Same one-required, one-taken scheme for the datatype registry.
			int minRef = 1; int maxRef = 1; int refCount = 0;
			try {
				Iterator<DatatypeRegistry> iter = ServiceLoader.load(DatatypeRegistry.class).iterator();
				while (iter.hasNext()) {
					try {
						DatatypeRegistry s = iter.next();
						delegate.setDatatypeRegistry(s);
						spi_log.trace("Bound org.fensavia.pipeline.datatypes.DatatypeRegistry service: " + s.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(s)));
						if (++refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.datatypes.DatatypeRegistry service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.pipeline.datatypes.DatatypeRegistry services", e);
			}
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.datatypes.DatatypeRegistry found");
				throw new RuntimeException("No org.fensavia.pipeline.datatypes.DatatypeRegistry found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.datatypes.DatatypeRegistry services.");
		}
		{
			spi_log.trace("Binding org.fensavia.pipeline.css.UserAgentStylesheetRegistry services...");
			// Same one-required, one-taken scheme for the user agent stylesheet registry.
			int minRef = 1; int maxRef = 1; int refCount = 0;
			try {
				Iterator<UserAgentStylesheetRegistry> iter = ServiceLoader.load(UserAgentStylesheetRegistry.class).iterator();
				while (iter.hasNext()) {
					try {
						UserAgentStylesheetRegistry s = iter.next();
						delegate.setUserAgentStylesheetRegistry(s);
						spi_log.trace("Bound org.fensavia.pipeline.css.UserAgentStylesheetRegistry service: " + s.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(s)));
						if (++refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.css.UserAgentStylesheetRegistry service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.pipeline.css.UserAgentStylesheetRegistry services", e);
			}
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.css.UserAgentStylesheetRegistry found");
				throw new RuntimeException("No org.fensavia.pipeline.css.UserAgentStylesheetRegistry found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.css.UserAgentStylesheetRegistry services.");
		}
		{
			spi_log.trace("Binding org.fensavia.pipeline.css.MediumProvider services...");
			// refCount only grows from 0, so ++refCount never equals -1 and every provider found
			// gets bound. Because refCount is never below 0, the missing-provider throw cannot
			// fire. For example, three providers mean three bindMediumProvider calls and a log
			// reporting 3.
			int minRef = 0; int maxRef = -1; int refCount = 0;
			try {
				Iterator<MediumProvider> iter = ServiceLoader.load(MediumProvider.class).iterator();
				while (iter.hasNext()) {
					try {
						MediumProvider s = iter.next();
						delegate.bindMediumProvider(s);
						spi_log.trace("Bound org.fensavia.pipeline.css.MediumProvider service: " + s.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(s)));
						if (++refCount == maxRef)
							break;
					} catch (Throwable e) {
						spi_log.error("Error while binding org.fensavia.pipeline.css.MediumProvider service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding org.fensavia.pipeline.css.MediumProvider services", e);
			}
			if (refCount < minRef) {
				spi_log.warn("No org.fensavia.pipeline.css.MediumProvider found");
				throw new RuntimeException("No org.fensavia.pipeline.css.MediumProvider found");
			}
			spi_log.trace("Bound " + refCount + " org.fensavia.pipeline.css.MediumProvider services.");
		}
	}

	public void spi_deactivate() {
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map spi_getProperties() {
		return spi_props;
	}

	/**
	 * By this point the required setters have been called, because otherwise the constructor would
	 * have thrown.
	 */
	public void attachTo(Router router) {
		delegate.attachTo(router);
	}

	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean equals(Object o) {
		return delegate.equals(o);
	}
}
