/*
 * Loads every XProcScriptService from the service loader once, in the constructor, and keeps them
 * by id for lookup and listing.
 */
package org.fensavia.pipeline.script;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.fensavia.common.spi.ServiceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Every {@link XProcScriptService} found through the service files, by id. */
public class ScriptRegistry {

	private static final Logger logger = LoggerFactory.getLogger(ScriptRegistry.class);
	/**
	 * A TreeMap makes getScripts list the scripts in id order. A null id makes put throw, and that
	 * is caught and logged below.
	 */
	private final Map<String,XProcScriptService> scripts = new TreeMap<>();

	public ScriptRegistry() {
		// Each service that fails to load or to be stored is logged and skipped, and the loop goes
		// on with the next one.
		for (Iterator<XProcScriptService> i = ServiceLoader.load(XProcScriptService.class).iterator(); i.hasNext();) {
			try {
				XProcScriptService s = i.next();
				scripts.put(s.getId(), s);
			} catch (Throwable e) {
				logger.error("Error while binding a script", e);
			}
		}
	}

	/** The script with this id, or null. */
	public XProcScriptService getScript(String id) {
		return scripts.get(id);
	}

	public Iterable<XProcScriptService> getScripts() {
		return scripts.values();
	}
}
