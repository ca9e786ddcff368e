// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.api.obfl;

import java.io.IOException;
import java.io.InputStream;

import org.fensavia.dotify.api.formatter.Formatter;

/** Stand-in (stubs/dotify-api): reads an OBFL document into a formatter. */
public interface ObflParser {
	void parse(InputStream obfl, Formatter formatter) throws IOException;
}
