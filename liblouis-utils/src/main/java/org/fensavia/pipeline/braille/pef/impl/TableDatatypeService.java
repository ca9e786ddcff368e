/*
 * Exposes the table registry as the datatype px:pef-table. setTableRegistry must be called before
 * getValues or validate.
 */
package org.fensavia.pipeline.braille.pef.impl;

import java.util.Map;

import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.pef.TableRegistry;
import org.fensavia.pipeline.datatypes.DatatypeService;

/** The datatype px:pef-table: the identifier of a braille table of the table registry. */
public class TableDatatypeService extends DatatypeService {

	private TableRegistry tables;

	public TableDatatypeService() {
		super("px:pef-table");
	}

	public void setTableRegistry(TableRegistry registry) {
		tables = registry;
	}

	public Map<String,String> getValues() {
		return tables.list();
	}

	public String describe() {
		return "the identifier of a braille table";
	}

	public String validate(String value) {
		// Double quotes are stripped so the value stays inside the quoted id: en"us becomes
		// (id:"enus"). A null return means the value is accepted.
		return tables.get(Query.parse("(id:\"" + value.replace("\"", "") + "\")")) != null ? null
			: "unknown braille table '" + value + "'";
	}
}
