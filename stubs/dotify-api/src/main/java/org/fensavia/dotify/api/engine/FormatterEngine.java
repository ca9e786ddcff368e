// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.api.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in (stubs/dotify-api): an OBFL document to a PEF document. */
public interface FormatterEngine {
	void convert(InputStream obfl, OutputStream pef) throws IOException;
}
