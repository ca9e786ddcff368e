/*
 * Builds a PersistentMessageStorage without a container. The constructor loads
 * EntityManagerFactory services through ServiceLoader and keeps only those whose properties match
 * the OSGi filter on unit name pipeline-pu. It passes the first match to setEntityManagerFactory,
 * then calls activate(), so binding must succeed before activation runs. spi_getProperties exposes
 * a fixed property map.
 */
package org.fensavia.pipeline.persistence.impl.messaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentMessageStorage_SPI extends PersistentMessageStorage implements ServiceWithProperties {
	
	private static final Logger spi_log = LoggerFactory.getLogger(PersistentMessageStorage_SPI.class);
	
	/**
	 * Holds only component.name; spi_getProperties returns this same map instance.
	 */
	private final Map spi_props;
	
	private boolean spi_deactivated = false;

	public PersistentMessageStorage_SPI(
	) {
		spi_log.trace("Creating PersistentMessageStorage");
		spi_props = new HashMap();
		spi_props.put("component.name", "persistent-message-storage");
		
		{
			spi_log.trace("Binding javax.persistence.EntityManagerFactory services...");
			// minRef and maxRef are both 1, so exactly one factory is bound; the loop breaks after
			// the first match and never inspects later candidates.
			int minRef = 1;
			int maxRef = 1;
			int refCount = 0;
			try {
				Iterator<EntityManagerFactory> services = ServiceLoader.load(EntityManagerFactory.class).iterator();
				Filter filter = FrameworkUtil.createFilter("(osgi.unit.name=pipeline-pu)");
				while (services.hasNext()) {
					try {
						EntityManagerFactory service = services.next();
						// The cast expects each loaded factory to implement ServiceWithProperties;
						// otherwise the ClassCastException is caught below, logged, and the next
						// candidate is tried.
						if (filter.matches(((ServiceWithProperties)service).spi_getProperties())) {
							setEntityManagerFactory(service);
							spi_log.trace("Bound javax.persistence.EntityManagerFactory service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
							refCount++;
							
							if (maxRef > 0 && refCount == maxRef) {
								break;
							}
						} else {
							spi_log.trace(
								"Service " + service + " does not match " + "(osgi.unit.name=pipeline-pu)");
						}
					} catch (Throwable e) {
						spi_log.error("Error while binding javax.persistence.EntityManagerFactory service", e);
					}
				}
			} catch (Throwable e) {
				spi_log.error("Error while binding javax.persistence.EntityManagerFactory services", e);
			}
			// With zero matches the constructor throws, so activate() is never reached.
			if (refCount < minRef) {
				spi_log.warn("No javax.persistence.EntityManagerFactory found");
				throw new RuntimeException("No javax.persistence.EntityManagerFactory found");
			}
			spi_log.trace("Bound " + refCount + " javax.persistence.EntityManagerFactory services.");
		}
		
		spi_log.trace("Activating PersistentMessageStorage");
		
		activate();
	}

	public void spi_deactivate(
	) {
		
	}

	@Override
	public Map spi_getProperties() {
		return spi_props;
	}

}
