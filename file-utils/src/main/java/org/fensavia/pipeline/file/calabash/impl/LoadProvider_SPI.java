/*
 * Publishes the load step provider as a service whose properties give a component name and a
 * {namespace}local type. While it is being built, it asks the project's ServiceLoader for every
 * DocumentBuilder it can find and adds each one to the delegate as an input parser. After that,
 * newStep and the identity methods all forward to that delegate.
 */
package org.fensavia.pipeline.file.calabash.impl;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xml.DocumentBuilder;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadProvider_SPI implements ServiceWithProperties, XProcStepProvider {

	private static final Logger spi_log = LoggerFactory.getLogger(LoadProvider_SPI.class);
	private final java.util.Map spi_props;

	private boolean spi_deactivated = false;
	/**
	 * Field initialisers run before the constructor body, so the delegate already exists when the
	 * binding loop adds parsers to it.
	 */
	private final LoadProvider delegate = new LoadProvider();

	public LoadProvider_SPI()
	{
		spi_log.trace("Creating LoadProvider");
		spi_props = new HashMap();
		spi_props.put("component.name", "px:load");
		spi_props.put("type", "{http://www.fensavia.org/ns/pipeline/xproc}load");


		spi_log.trace("Binding org.fensavia.common.xml.DocumentBuilder services...");
		// minRef 0 accepts a run that binds no builder. maxRef -1 leaves the count uncapped,
		// because the break fires only when maxRef is positive; with maxRef 2, for example, it
		// would stop after the second bound builder.
		int minRef = 0;
		int maxRef = -1;
		int refCount = 0;
		try
		{
			Iterator<DocumentBuilder> services = ServiceLoader.load(DocumentBuilder.class).iterator();
			while (services.hasNext()) {
				// A failure while fetching or adding one builder is logged and the loop continues.
				// refCount rises only after a successful add, so if three builders are found and
				// the second throws, the count ends at 2.
				try
				{
					DocumentBuilder service = services.next();
					delegate.addInputParser(service);
					spi_log.trace("Bound org.fensavia.common.xml.DocumentBuilder service: "
								  + service.getClass().getName() + "@"
								  + Integer.toHexString(System.identityHashCode(service)));
					refCount++;
					if (maxRef > 0 && refCount == maxRef) break;
				}
				catch (Throwable e) {
					spi_log.error("Error while binding org.fensavia.common.xml.DocumentBuilder service", e);
				}
			}
		} catch (Throwable e){
			spi_log.error("Error while binding org.fensavia.common.xml.DocumentBuilder services", e);
		}
		if (refCount < minRef) {
			spi_log.warn("No org.fensavia.common.xml.DocumentBuilder found");
			throw new RuntimeException("No org.fensavia.common.xml.DocumentBuilder found");
		}
		spi_log.trace("Bound " + refCount + " org.fensavia.common.xml.DocumentBuilder services.");
	}


	public void spi_deactivate()
	{
	}

	public java.util.Map spi_getProperties()
	{
		return spi_props;
	}

	/**
	 * Step creation is delegated entirely, so the parsers bound above are whatever the delegate
	 * has when it builds the step.
	 */
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step,
			XProcMonitor monitor, Map<String,String> properties) {
		return delegate.newStep(runtime, step, monitor, properties);
	}

	public String toString() {
		return delegate.toString();
	}

	public int hashCode() {
		return delegate.hashCode();
	}
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
}
