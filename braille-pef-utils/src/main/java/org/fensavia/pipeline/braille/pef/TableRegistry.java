package org.fensavia.pipeline.braille.pef;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.dotify.api.factory.FactoryProperties;
import org.fensavia.dotify.api.table.Table;
import org.fensavia.pipeline.braille.common.Query;

/** Every {@link TableProvider} of the service files, asked in turn. */
public class TableRegistry {

	/** The first table for the query, or null. */
	public Table get(Query query) {
		for (TableProvider p : ServiceLoader.load(TableProvider.class))
			for (Table t : p.get(query))
				return t;
		return null;
	}

	/** The identifiers of the tables with their names. */
	public Map<String,String> list() {
		Map<String,String> tables = new LinkedHashMap<>();
		for (TableProvider p : ServiceLoader.load(TableProvider.class))
			for (FactoryProperties f : p.list())
				tables.putIfAbsent(f.getIdentifier(), f.getDisplayName());
		return tables;
	}
}
