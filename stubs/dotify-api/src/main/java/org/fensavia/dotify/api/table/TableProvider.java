// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.api.table;

import java.util.Collection;

import org.fensavia.dotify.api.factory.FactoryProperties;

/** Stand-in (stubs/dotify-api): the tables that a provider offers. */
public interface TableProvider {
	Collection<FactoryProperties> list();
	/** The table with this identifier, or null. */
	Table newFactory(String identifier);
}
