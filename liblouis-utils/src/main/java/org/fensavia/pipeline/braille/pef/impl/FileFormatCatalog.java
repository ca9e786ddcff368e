package org.fensavia.pipeline.braille.pef.impl;

import java.util.ArrayList;
import java.util.List;

import cz.vutbr.web.css.MediaExpression;
import cz.vutbr.web.css.MediaQuery;

import org.fensavia.dotify.api.embosser.EmbosserProvider;
import org.fensavia.dotify.api.embosser.FileFormat;
import org.fensavia.dotify.api.embosser.FileFormatProvider;
import org.fensavia.dotify.api.table.Table;
import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.pef.EmbossedMedium;
import org.fensavia.pipeline.braille.pef.TableRegistry;
import org.fensavia.pipeline.css.Medium;

/**
 * The file formats of the formatting engine (and of its embossers) as media: a media query
 * {@code (format: brf) and (table: 'en-us-brf')} gives the file format with the table; with
 * {@code (locale: de)} instead of the table, the table of that language; with neither, of English.
 */
public class FileFormatCatalog {

	private final List<FileFormatProvider> providers = new ArrayList<>();
	private TableRegistry tables;

	public void addFileFormatProvider(FileFormatProvider provider) {
		providers.add(provider);
	}

	public void addEmbosserProvider(EmbosserProvider provider) {
		providers.add(provider);
	}

	public void bindTableRegistry(TableRegistry registry) {
		tables = registry;
	}

	public Iterable<? extends Medium> get(MediaQuery query) {
		String format = null, table = null, locale = null;
		for (MediaExpression e : query) {
			String v = e.isEmpty() ? "" : String.valueOf(e.get(0).getValue());
			switch (e.getFeature()) {
			case "format": format = v; break;
			case "table": table = v; break;
			case "locale": locale = v;
			}
		}
		if (format == null)
			return List.of();
		for (FileFormatProvider p : providers) {
			FileFormat f = p.newFactory(format);
			if (f != null) {
				Table t = tables.get(Query.parse(table != null ? "(id:\"" + table + "\")" : "(locale:\"" + (locale != null ? locale : "en") + "\")"));
				return t == null ? List.of() : List.of(new EmbossedMedium(query, f, t));
			}
		}
		return List.of();
	}
}
