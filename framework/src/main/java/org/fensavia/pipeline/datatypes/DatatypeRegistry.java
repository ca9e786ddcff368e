/*
 * Builds a table of every DatatypeService that the service loader yields, keyed by id. The table
 * is filled once, in the constructor, and the lookups after that only read it.
 */
package org.fensavia.pipeline.datatypes;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Every {@link DatatypeService} found through the service files, by id. */
public class DatatypeRegistry {

	private static final Logger logger = LoggerFactory.getLogger(DatatypeRegistry.class);
	private final Map<String,DatatypeService> datatypes = new LinkedHashMap<>();

	public DatatypeRegistry() {
		// A service that fails to load or to give its id is logged and skipped, so one broken
		// datatype does not stop the rest. A later service with the same id replaces the earlier
		// value, but the entry keeps its first position in iteration order.
		for (java.util.Iterator<DatatypeService> i = ServiceLoader.load(DatatypeService.class).iterator(); i.hasNext();) {
			try {
				DatatypeService d = i.next();
				datatypes.put(d.getId(), d);
			} catch (Throwable e) {
				logger.error("Error while binding a datatype", e);
			}
		}
	}

	/** The datatype with this id, or null. */
	public DatatypeService getDatatype(String id) {
		return datatypes.get(id);
	}

	public Iterable<DatatypeService> getDatatypes() {
		return datatypes.values();
	}
}
