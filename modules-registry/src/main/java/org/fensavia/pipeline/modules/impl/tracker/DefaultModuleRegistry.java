package org.fensavia.pipeline.modules.impl.tracker;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRef;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a reference to every module; a module is created the first time the registry looks into
 * it, and resolves its own dependencies before the registry hands it out for a component.
 */
public class DefaultModuleRegistry implements ModuleRegistry {

	private static final Logger logger = LoggerFactory.getLogger(DefaultModuleRegistry.class);
	private final List<ModuleRef> refs = new ArrayList<>();
	/** The modules whose dependencies this registry is resolving now. */
	private final Set<Module> resolving = new HashSet<>();

	public void addModule(ModuleRef ref) {
		refs.add(ref);
	}

	public void init() {
		logger.debug("Module registry holds " + refs.size() + " modules");
	}

	public void close() {
		refs.clear();
	}

	/** The modules that can be created; one that fails is logged and left out. */
	@Override
	public Iterator<Module> iterator() {
		List<Module> modules = new ArrayList<>();
		for (ModuleRef r : new ArrayList<>(refs)) {
			try {
				modules.add(r.get());
			} catch (Throwable e) {
				logger.error("Module " + r + " can not be created", e);
			}
		}
		return modules.iterator();
	}

	@Override
	public Module getModuleByComponent(URI uri, String versionRange) {
		for (Module m : this) {
			if (!m.getComponents().contains(uri))
				continue;
			if (versionRange != null && !VersionRange.parse(versionRange).includes(m.getVersion())) {
				logger.debug("Module " + m + " holds " + uri + " but not at a version in " + versionRange);
				continue;
			}
			// A module that is already resolving (a cycle of dependencies) is not entered again,
			// which would never end: only the components it holds so far count.
			if (resolving.add(m))
				try {
					m.resolveDependencies();
				} finally {
					resolving.remove(m);
				}
			if (m.getComponent(uri) != null)
				return m;
		}
		return null;
	}

	@Override
	public Module getModuleByComponent(URI uri) {
		return getModuleByComponent(uri, null);
	}

	@Override
	public Module getModuleByEntity(String publicId) {
		for (Module m : this)
			if (m.getEntity(publicId) != null)
				return m;
		return null;
	}
}
