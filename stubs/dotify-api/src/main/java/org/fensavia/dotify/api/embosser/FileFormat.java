// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.api.embosser;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.fensavia.dotify.api.table.Table;

/** Stand-in (stubs/dotify-api): a file format for braille pages. */
public interface FileFormat {
	String getFileExtension();
	/** Writes the pages (each a list of rows of Unicode braille) through the table. */
	void write(List<List<String>> pages, Table table, OutputStream out) throws IOException;
}
