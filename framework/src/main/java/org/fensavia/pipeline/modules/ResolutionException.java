package org.fensavia.pipeline.modules;

/** A dependency of a module that no module in the registry holds in the asked version range. */
public class ResolutionException extends Exception {

	public ResolutionException(String message) {
		super(message);
	}
}
