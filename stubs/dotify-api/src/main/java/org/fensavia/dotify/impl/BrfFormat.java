// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.fensavia.dotify.api.embosser.FileFormat;
import org.fensavia.dotify.api.embosser.FileFormatProvider;
import org.fensavia.dotify.api.table.Table;

/**
 * Stand-in (stubs/dotify-api) for the engine's file formats: brf, a braille ASCII text file, rows
 * ended by CR LF and pages by a form feed; in UTF-8 where the table's characters are not ASCII.
 */
public class BrfFormat implements FileFormatProvider, FileFormat {

	public FileFormat newFactory(String identifier) {
		return "brf".equalsIgnoreCase(identifier) ? this : null;
	}

	public String getFileExtension() {
		return ".brf";
	}

	public void write(List<List<String>> pages, Table table, OutputStream out) throws IOException {
		StringBuilder b = new StringBuilder();
		for (List<String> page : pages) {
			for (String row : page)
				b.append(table.toText(row)).append("\r\n");
			b.append('\f');
		}
		out.write(b.toString().getBytes(StandardCharsets.UTF_8));
	}
}
