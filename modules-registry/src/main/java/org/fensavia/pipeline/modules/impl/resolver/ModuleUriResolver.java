/*
 * Maps component URIs and public identifiers to the resources that the modules' catalogs give
 * them, by asking the module registry, which must be set before any lookup. XSLT processors call
 * resolve(href, base) and XML parsers call resolveEntity, and both end in the registry.
 * resolve(URI) is the shared step for component URIs.
 */
package org.fensavia.pipeline.modules.impl.resolver;

import java.net.URI;
import java.net.URL;
import java.nio.file.NoSuchFileException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;

import org.fensavia.pipeline.modules.Component;
import org.fensavia.pipeline.modules.Entity;
import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the URIs of module components ({@code http://www.fensavia.org/pipeline/modules/...})
 * to the resources that the modules' catalogs name, and the public identifiers of entities in the
 * same way. Other URIs are left to the default resolution.
 */
public class ModuleUriResolver implements URIResolver, EntityResolver {

	public static final String MODULES = "http://www.fensavia.org/pipeline/modules/";
	private static final Logger logger = LoggerFactory.getLogger(ModuleUriResolver.class);

	private ModuleRegistry registry;

	public void setModuleRegistry(ModuleRegistry registry) {
		this.registry = registry;
	}

	public void activate() {
		logger.debug("Module URI resolver activated");
	}

	/** The resource of a component URI, or null when the URI is no component of a module. */
	public URL resolve(URI uri) throws NoSuchFileException {
		if (!uri.toString().startsWith(MODULES))
			return null;
		// With the registry shown, the lookup also has the module resolve its dependencies before
		// it is returned.
		Module m = registry.getModuleByComponent(uri);
		if (m == null)
			throw new NoSuchFileException(uri.toString(), null, "no module holds this component");
		Component c = m.getComponent(uri);
		return c.getResource();
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		URI uri;
		try {
			// Example: href "math.xsl" against base "file:/a/b/main.xsl" gives file:/a/b/math.xsl;
			// with no base, an empty base or a jar: base, href is taken as it stands.
			uri = base == null || base.isEmpty() || base.startsWith("jar:") ? new URI(href) : new URI(base).resolve(href);
		} catch (Exception e) {
			// A malformed href or base gives null, which leaves the processor to its own
			// resolution.
			return null;
		}
		if (!uri.isAbsolute())
			return null;
		try {
			URL url = resolve(uri);
			// An absolute URI outside the modules prefix comes back as a source naming that URI
			// itself.
			return new SAXSource(new InputSource(url == null ? uri.toString() : url.toString()));
		} catch (NoSuchFileException e) {
			throw new TransformerException("Can not resolve " + uri + ": " + e.getReason());
		}
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		if (publicId == null)
			return null;
		Module m = registry.getModuleByEntity(publicId);
		if (m == null)
			return null;
		Entity e = m.getEntity(publicId);
		try {
			// A missing entity resource is logged and null is returned, so the parser goes on with
			// the system identifier.
			InputSource s = new InputSource(e.getResource().toString());
			s.setPublicId(publicId);
			return s;
		} catch (NoSuchFileException x) {
			logger.warn("Entity " + publicId + " of module " + m + " is missing: " + x.getReason());
			return null;
		}
	}
}
