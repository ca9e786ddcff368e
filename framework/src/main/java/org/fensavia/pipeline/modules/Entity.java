package org.fensavia.pipeline.modules;

import java.net.URL;
import java.nio.file.NoSuchFileException;

/** An external entity (a DTD, say) that a module's catalog maps from its public identifier. */
public class Entity {

	private final Module module;
	private final String publicId;
	private final String path;

	public Entity(Module module, String publicId, String path) {
		this.module = module;
		this.publicId = publicId;
		this.path = path;
	}

	public String getPublicId() {
		return publicId;
	}

	public URL getResource() throws NoSuchFileException {
		return module.getResource(path);
	}
}
