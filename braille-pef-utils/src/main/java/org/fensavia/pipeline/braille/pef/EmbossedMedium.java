package org.fensavia.pipeline.braille.pef;

import cz.vutbr.web.css.MediaQuery;

import org.fensavia.dotify.api.embosser.FileFormat;
import org.fensavia.dotify.api.table.Table;
import org.fensavia.pipeline.css.Medium;

/** An embossed medium that a file format with a braille table stands for. */
public class EmbossedMedium extends Medium {

	private final FileFormat format;
	private final Table table;

	public EmbossedMedium(MediaQuery query, FileFormat format, Table table) {
		super(query);
		this.format = format;
		this.table = table;
	}

	public FileFormat getFileFormat() {
		return format;
	}

	public Table getTable() {
		return table;
	}
}
