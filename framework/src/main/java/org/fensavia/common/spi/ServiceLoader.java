package org.fensavia.common.spi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRef;

/**
 * Finds the implementations of a service in the files {@code META-INF/services/<service name>} of
 * every jar. Each implementation class is created once, on first use, and the same instance is
 * handed to every later load, whatever service it is loaded as.
 *
 * <p>Loading {@link ModuleRef} gives one reference per implementation of {@link Module} without
 * creating the module: the module is created when the reference is first asked for it.</p>
 */
public final class ServiceLoader<S> implements Iterable<S> {

	private static final Map<String,Object> instances = new HashMap<>();
	private static final Set<String> creating = new HashSet<>();

	private final Class<S> service;

	private ServiceLoader(Class<S> service) {
		this.service = service;
	}

	public static <S> ServiceLoader<S> load(Class<S> service) {
		return new ServiceLoader<>(service);
	}

	@Override
	public Iterator<S> iterator() {
		boolean refs = service == ModuleRef.class;
		Iterator<String> names = implementations(refs ? Module.class.getName() : service.getName()).iterator();
		return new Iterator<S>() {
			public boolean hasNext() {
				return names.hasNext();
			}
			public S next() {
				if (!names.hasNext())
					throw new NoSuchElementException();
				String name = names.next();
				if (refs)
					return service.cast(new ModuleRef(name, () -> (Module)instance(name)));
				return service.cast(instance(name));
			}
		};
	}

	/** The names of the implementations listed for a service, in class path order, each once. */
	static List<String> implementations(String serviceName) {
		Set<String> names = new LinkedHashSet<>();
		try {
			ClassLoader loader = classLoader();
			Enumeration<URL> files = loader.getResources("META-INF/services/" + serviceName);
			while (files.hasMoreElements()) {
				URL file = files.nextElement();
				try (BufferedReader r = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = r.readLine()) != null) {
						int hash = line.indexOf('#');
						if (hash >= 0)
							line = line.substring(0, hash);
						line = line.trim();
						if (!line.isEmpty())
							names.add(line);
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Can not read the service files of " + serviceName, e);
		}
		return new ArrayList<>(names);
	}

	/** The one instance of an implementation class, created on first use. */
	static Object instance(String className) {
		synchronized (instances) {
			Object o = instances.get(className);
			if (o != null)
				return o;
			if (!creating.add(className))
				throw new IllegalStateException("Service " + className + " depends on itself while it is being created");
			try {
				o = Class.forName(className, true, classLoader()).getDeclaredConstructor().newInstance();
				instances.put(className, o);
				return o;
			} catch (ReflectiveOperationException e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				throw new RuntimeException("Can not create service " + className + ": " + cause, cause);
			} finally {
				creating.remove(className);
			}
		}
	}

	private static ClassLoader classLoader() {
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		return l != null ? l : ServiceLoader.class.getClassLoader();
	}
}
