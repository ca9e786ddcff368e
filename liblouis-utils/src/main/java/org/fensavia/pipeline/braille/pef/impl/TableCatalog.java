/*
 * Merges several formatting-engine table providers into one. list concatenates their tables in
 * registration order, keeping duplicates. newFactory returns the first non-null table any provider
 * gives, and get relies on it for an (id:...) query.
 */
package org.fensavia.pipeline.braille.pef.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fensavia.dotify.api.factory.FactoryProperties;
import org.fensavia.dotify.api.table.Table;
import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.pef.TableProvider;

/** The tables of every table provider of the formatting engine, by (id:...). */
public class TableCatalog implements TableProvider {

	protected final List<org.fensavia.dotify.api.table.TableProvider> providers = new ArrayList<>();

	public void addTableProvider(org.fensavia.dotify.api.table.TableProvider provider) {
		providers.add(provider);
	}

	public Collection<FactoryProperties> list() {
		List<FactoryProperties> list = new ArrayList<>();
		for (org.fensavia.dotify.api.table.TableProvider p : providers)
			list.addAll(p.list());
		return list;
	}

	public Iterable<Table> get(Query query) {
		// A query without an id matches nothing, and an id that no provider knows also gives an
		// empty result.
		Table t = query.get("id") == null ? null : newFactory(query.get("id"));
		return t == null ? List.of() : List.of(t);
	}

	public Table newFactory(String identifier) {
		for (org.fensavia.dotify.api.table.TableProvider p : providers) {
			Table t = p.newFactory(identifier);
			// Registration order decides between providers that share an identifier.
			if (t != null)
				return t;
		}
		return null;
	}
}
