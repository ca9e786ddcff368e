package org.fensavia.pipeline.braille.pef.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.fensavia.dotify.api.factory.FactoryProperties;
import org.fensavia.dotify.api.table.Table;
import org.fensavia.pipeline.braille.common.Query;

/**
 * The table for (locale:...): the first whose identifier starts with the language and region
 * (en-us-...), else with the language (en-...).
 */
public class LocaleBasedTableProvider extends TableCatalog {

	private final List<String> ids = new ArrayList<>();

	/** Indexes the identifiers of the tables. */
	public void init() {
		for (FactoryProperties f : list())
			ids.add(f.getIdentifier().toLowerCase());
	}

	@Override
	public Iterable<Table> get(Query query) {
		if (query.get("locale") == null || query.get("locale").isEmpty())
			return List.of();
		Locale l = Locale.forLanguageTag(query.get("locale").replace('_', '-'));
		for (String prefix : new String[]{ (l.getLanguage() + "-" + l.getCountry() + "-").toLowerCase(), l.getLanguage() + "-" })
			for (String id : ids)
				if (id.startsWith(prefix) || (id + "-").equals(prefix))
					return List.of(newFactory(id));
		return List.of();
	}
}
