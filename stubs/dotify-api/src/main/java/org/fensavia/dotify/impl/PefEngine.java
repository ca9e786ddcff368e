// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import org.fensavia.dotify.api.engine.FormatterEngine;
import org.fensavia.dotify.api.engine.FormatterEngineFactoryService;
import org.fensavia.dotify.api.formatter.Formatter;
import org.fensavia.dotify.api.formatter.FormatterFactory;
import org.fensavia.dotify.api.obfl.ObflParserFactoryService;
import org.fensavia.dotify.api.translator.BrailleFilterFactory;

/**
 * Stand-in (stubs/dotify-api) for the formatting engine: parses OBFL into a formatter and writes its
 * pages as PEF, one volume with a section per OBFL sequence.
 */
public class PefEngine implements FormatterEngineFactoryService {

	private FormatterFactory formatters;
	private ObflParserFactoryService parsers;

	public void setFormatterFactory(FormatterFactory formatters) {
		this.formatters = formatters;
	}

	public void setObflParserFactory(ObflParserFactoryService parsers) {
		this.parsers = parsers;
	}

	public FormatterEngine newFormatterEngine(BrailleFilterFactory filters, boolean hyphenateAtPageBreaks) {
		return (obfl, pef) -> {
			byte[] in = obfl.readAllBytes();
			Formatter f = formatters.newFormatter(filters, hyphenateAtPageBreaks);
			parsers.newObflParser().parse(new ByteArrayInputStream(in), f);
			write(f.getSections(), f.getPageSizes(), UUID.nameUUIDFromBytes(in), pef);
		};
	}

	private static void write(List<List<List<String>>> sections, List<int[]> sizes, UUID id, OutputStream out) throws IOException {
		if (sections.isEmpty())
			throw new IOException("the OBFL document has no sequence");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<pef xmlns=\"http://www.daisy.org/ns/2008/pef\" version=\"2008-1\"><head>"
			+ "<meta xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:format>application/x-pef+xml</dc:format>"
			+ "<dc:identifier>urn:uuid:" + id + "</dc:identifier><dc:date>" + LocalDate.now() + "</dc:date></meta>"
			+ "</head><body>");
		for (int i = 0; i < sections.size(); i++) {
			String size = " cols=\"" + sizes.get(i)[0] + "\" rows=\"" + sizes.get(i)[1] + "\"";
			if (b.indexOf("<volume") < 0)
				b.append("<volume").append(size).append(" rowgap=\"0\" duplex=\"false\">");
			b.append("<section").append(size).append(">");
			for (List<String> page : sections.get(i)) {
				b.append("<page>");
				for (String row : page)
					b.append("<row>").append(row.replaceAll("\u2800+$", "")).append("</row>");
				b.append("</page>");
			}
			b.append("</section>");
		}
		out.write(b.append("</volume></body></pef>\n").toString().getBytes(StandardCharsets.UTF_8));
	}
}
