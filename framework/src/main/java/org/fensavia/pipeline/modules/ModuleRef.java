package org.fensavia.pipeline.modules;

import java.util.function.Supplier;

/**
 * A module that is not created until it is first asked for, so that the registry can hold every
 * module while each module's constructor binds the registry.
 */
public final class ModuleRef implements Supplier<Module> {

	private final String className;
	private final Supplier<Module> module;

	public ModuleRef(String className, Supplier<Module> module) {
		this.className = className;
		this.module = module;
	}

	/** The module, created on the first call. */
	@Override
	public Module get() {
		return module.get();
	}

	public String getClassName() {
		return className;
	}

	@Override
	public String toString() {
		return className;
	}
}
