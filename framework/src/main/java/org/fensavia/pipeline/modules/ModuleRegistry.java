package org.fensavia.pipeline.modules;

import java.net.URI;

/** Every module of the program, each found by the components and entities it holds. */
public interface ModuleRegistry extends Iterable<Module> {

	/**
	 * The module that holds the component at a version in {@code versionRange} (such as
	 * {@code [3.4.0,4.0.0)}, or a lowest version), with its own dependencies resolved, or
	 * null.
	 */
	Module getModuleByComponent(URI uri, String versionRange);

	/** The module that holds the component at any version, or null. */
	Module getModuleByComponent(URI uri);

	/** The module that holds the entity with this public identifier, or null. */
	Module getModuleByEntity(String publicId);
}
