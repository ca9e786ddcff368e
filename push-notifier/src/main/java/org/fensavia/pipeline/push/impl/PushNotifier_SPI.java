/*
 * Builds a PushNotifier whose collaborators come from the SPI service loader: the constructor
 * binds one event bus provider, one webservice storage and one job manager factory through the
 * inherited setters, in that order, and only then calls init. Each binding uses the first provider
 * that sets without error and fails construction if none does. spi_deactivate runs close at most
 * once, whether called directly or from finalize.
 */
package org.fensavia.pipeline.push.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.event.EventBusProvider;
import org.fensavia.pipeline.job.JobManagerFactory;
import org.fensavia.pipeline.webserviceutils.storage.WebserviceStorage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Push notifier component
 * 
 * Binds the services needed by {@link PushNotifier} through the SPI service loader.
 * 
 */
public class PushNotifier_SPI extends PushNotifier implements ServiceWithProperties {
	
	private static final Logger log = LoggerFactory.getLogger(PushNotifier_SPI.class);
	
	/**
	 * Holds only the component name set in the constructor; spi_getProperties hands out this same
	 * map.
	 */
	private final Map props;
	
	public PushNotifier_SPI() {
		log.trace("Creating PushNotifier");
		props = new HashMap();
		props.put("component.name","push-notifier");
		{
			log.trace("Binding org.fensavia.pipeline.event.EventBusProvider services...");
			// With both limits at 1, the loop stops after the first successful setter call; if the
			// first provider throws and a second succeeds, the second is bound and refs ends at 1.
			int minRef = 1;
			int maxRef = 1;
			int refs = 0;
			try {
				Iterator<EventBusProvider> services = ServiceLoader.load(EventBusProvider.class).iterator();
				while (services.hasNext()) {
					try {
						EventBusProvider service = services.next();
						setEventBusProvider(service);
						refs++;
						if (maxRef > 0 && refs == maxRef)
							break;
					} catch (Throwable e) {
						log.error("Error while binding org.fensavia.pipeline.event.EventBusProvider service", e);
					}
				}
			} catch (Throwable e) {
				// Catches failures from loading or iterating providers; refs may still be 0 here,
				// which the check below turns into an exception.
				log.error("Error while binding org.fensavia.pipeline.event.EventBusProvider services", e);
			}
			if (refs < minRef) {
				log.warn("No org.fensavia.pipeline.event.EventBusProvider found");
				// Throwing aborts construction, so the remaining bindings and init are never
				// reached.
				throw new java.lang.RuntimeException("No org.fensavia.pipeline.event.EventBusProvider found");
			}
			log.trace("Bound " + refs + " org.fensavia.pipeline.event.EventBusProvider services.");
		}
		{
			log.trace("Binding org.fensavia.pipeline.webserviceutils.storage.WebserviceStorage services...");
			int minRef = 1;
			int maxRef = 1;
			int refs = 0;
			try {
				Iterator<WebserviceStorage> services = ServiceLoader.load(WebserviceStorage.class).iterator();
				while (services.hasNext()) {
					try {
						WebserviceStorage service = services.next();
						setWebserviceStorage(service);
						refs++;
						if (maxRef > 0 && refs == maxRef)
							break;
					} catch (Throwable e) {
						log.error("Error while binding org.fensavia.pipeline.webserviceutils.storage.WebserviceStorage service", e);
					}
				}
			} catch (Throwable e) {
				log.error("Error while binding org.fensavia.pipeline.webserviceutils.storage.WebserviceStorage services", e);
			}
			if (refs < minRef) {
				log.warn("No org.fensavia.pipeline.webserviceutils.storage.WebserviceStorage found");
				throw new java.lang.RuntimeException("No org.fensavia.pipeline.webserviceutils.storage.WebserviceStorage found");
			}
			log.trace("Bound " + refs + " org.fensavia.pipeline.webserviceutils.storage.WebserviceStorage services.");
		}
		{
			// Same bind-one-or-fail pattern as the two blocks above, applied to the job manager
			// factory.
			log.trace("Binding org.fensavia.pipeline.job.JobManagerFactory services...");
			int minRef = 1;
			int maxRef = 1;
			int refs = 0;
			try {
				Iterator<JobManagerFactory> services = ServiceLoader.load(JobManagerFactory.class).iterator();
				while (services.hasNext()) {
					try {
						JobManagerFactory service = services.next();
						setJobManagerFactory(service);
						refs++;
						if (maxRef > 0 && refs == maxRef)
							break;
					} catch (Throwable e) {
						log.error("Error while binding org.fensavia.pipeline.job.JobManagerFactory service", e);
					}
				}
			} catch (Throwable e) {
				log.error("Error while binding org.fensavia.pipeline.job.JobManagerFactory services", e);
			}
			if (refs < minRef) {
				log.warn("No org.fensavia.pipeline.job.JobManagerFactory found");
				throw new java.lang.RuntimeException("No org.fensavia.pipeline.job.JobManagerFactory found");
			}
			log.trace("Bound " + refs + " org.fensavia.pipeline.job.JobManagerFactory services.");
		}
		log.trace("Activating PushNotifier");
		// Called last so that all three collaborators are already set when initialisation runs.
		init();
	}
	
	/**
	 * Guards close against running twice, once from an explicit spi_deactivate and again from
	 * finalize.
	 */
	private boolean deactivated = false;
	
	@Override
	protected void finalize() throws Throwable {
		// Deactivates before the superclass finalizer runs; the flag makes this a no-op if
		// deactivation already happened.
		spi_deactivate();
		super.finalize();
	}
	
	public void spi_deactivate() {
		if (!deactivated) {
			log.trace("Deactivating PushNotifier");
			try {
				close();
			} catch (Throwable e) {
				log.error("Caught exception while deactivating PushNotifier", e);
			} finally {
				// Set in finally so a close that throws is still marked done and not retried.
				deactivated = true;
			}
		}
	}
	
	public Map spi_getProperties() {
		return props;
	}
}
