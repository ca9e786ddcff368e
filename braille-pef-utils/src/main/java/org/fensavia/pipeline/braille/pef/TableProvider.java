package org.fensavia.pipeline.braille.pef;

import java.util.Collection;

import org.fensavia.dotify.api.factory.FactoryProperties;
import org.fensavia.dotify.api.table.Table;
import org.fensavia.pipeline.braille.common.Query;

/** Offers braille tables, by a query such as (id:en-us-brf) or (locale:en-US). */
public interface TableProvider {
	Collection<FactoryProperties> list();
	Iterable<Table> get(Query query);
	/** The table with this identifier, or null. */
	Table newFactory(String identifier);
}
