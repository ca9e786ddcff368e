package org.fensavia.pipeline.modules;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.NoSuchFileException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.fensavia.common.file.URLs;
import org.fensavia.pipeline.xmlcatalog.XmlCatalog;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A module: its name, version and title, and the entities and components that its own
 * {@code META-INF/catalog.xml} names. The resources are read from the jar that holds the class of
 * the module.
 */
public abstract class Module {

	public static final String CATALOG = "META-INF/catalog.xml";

	private final String name;
	private final String version;
	private final String title;
	private final Map<String,Entity> entities = new LinkedHashMap<>();
	protected final Map<URI,Supplier<Component>> components = new LinkedHashMap<>();

	public Module(String name, String version, String title) {
		this.name = name;
		this.version = version;
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getTitle() {
		return title;
	}

	/** The URIs of the components of this module, including those not resolved yet. */
	public Set<URI> getComponents() {
		return Collections.unmodifiableSet(components.keySet());
	}

	/** The component, or null when the module has none with this URI or it is not loaded. */
	public Component getComponent(URI uri) {
		Supplier<Component> c = components.get(uri);
		return c == null ? null : c.get();
	}

	/** Adds a component whose dependencies are resolved; false when it can not be added. */
	protected boolean addComponent(Component component) {
		components.put(component.getURI(), () -> component);
		return true;
	}

	public Collection<String> getEntities() {
		return Collections.unmodifiableSet(entities.keySet());
	}

	public Entity getEntity(String publicId) {
		return entities.get(publicId);
	}

	public void addEntity(Entity entity) {
		entities.put(entity.getPublicId(), entity);
	}

	/** Checks the dependencies of the components against the module registry and loads them. */
	public abstract void resolveDependencies();

	public Logger getLogger() {
		return LoggerFactory.getLogger(getClass());
	}

	/** The catalog of this module, in the jar that holds its class. */
	public URL getCatalog() {
		return URLs.getResourceFromJAR(CATALOG, getClass());
	}

	/**
	 * A resource of this module, at {@code path} relative to its catalog ({@code "../xml/x.xpl"}
	 * is {@code /xml/x.xpl} in the jar).
	 */
	public URL getResource(String path) throws NoSuchFileException {
		URL url;
		try {
			url = new URL(getCatalog(), path);
		} catch (MalformedURLException e) {
			throw new NoSuchFileException(path, null, e.getMessage());
		}
		if (!URLs.exists(url))
			throw new NoSuchFileException(url.toString(), null, "no such resource in module " + name);
		return url;
	}

	/** Reads the catalog of the module into its entities and components. */
	public static void parseCatalog(Module module, XmlCatalogParser parser) {
		URL url = module.getCatalog();
		XmlCatalog catalog = parser.parse(url);
		for (Map.Entry<String,String> e : catalog.getPublicMappings().entrySet())
			module.addEntity(new Entity(module, e.getKey(), e.getValue()));
		for (Map.Entry<URI,String> e : catalog.getUriMappings().entrySet())
			module.addComponent(new Component(module, e.getKey(), e.getValue()));
	}

	@Override
	public String toString() {
		return name + " " + version;
	}
}
