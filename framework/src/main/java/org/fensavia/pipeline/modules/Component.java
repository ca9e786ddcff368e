package org.fensavia.pipeline.modules;

import java.net.URI;
import java.net.URL;
import java.nio.file.NoSuchFileException;

/**
 * A resource that a module offers to the others under a URI of its catalog, such as
 * {@code http://www.fensavia.org/pipeline/modules/file-utils/library.xpl}.
 */
public class Component {

	private final Module module;
	private final URI uri;
	private final String path;

	/**
	 * @param path the location of the resource, relative to the module's catalog
	 */
	public Component(Module module, URI uri, String path) {
		this.module = module;
		this.uri = uri;
		this.path = path;
	}

	public URI getURI() {
		return uri;
	}

	public Module getModule() {
		return module;
	}

	public URL getResource() throws NoSuchFileException {
		return module.getResource(path);
	}

	@Override
	public String toString() {
		return uri + " -> " + path;
	}
}
