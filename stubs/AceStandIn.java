// Stands in for the EPUB accessibility checker that pxi:ace (ace-adapter, issue 4) runs, a Node.js program of
// the maker of this product that can't be had here. Takes its command line, [-f] [-s] -o OUTDIR EPUB, and writes
// OUTDIR/report.json in the shape of its report: "assertions", one per content document (earl:testSubject url),
// each with "assertions" (earl:test dct:title and dct:description, earl:result earl:outcome and dct:description).
// Checks what it can: images without alt text, documents without language or title, and the publication's
// dc:language and dc:title. The adapter runs it by the setting ace.cli (or ACE_CLI), e.g.:
//   ACE_CLI="java stubs/AceStandIn.java" ./pipeline2 epub3-validator --source book.epub
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AceStandIn {

	static final String XHTML = "http://www.w3.org/1999/xhtml", OPF = "http://www.idpf.org/2007/opf",
		DC = "http://purl.org/dc/elements/1.1/";

	public static void main(String[] args) throws Exception {
		String out = null, epub = null;
		// The -f and -s flags are skipped here: the real checker writes into a subfolder named
		// after the EPUB when given -s and refuses to replace an existing report unless given -f,
		// while this program always writes OUTDIR/report.json and replaces any file already there.
		for (int i = 0; i < args.length; i++)
			if (args[i].equals("-o") || args[i].equals("--outdir"))
				out = args[++i];
			else if (!args[i].startsWith("-"))
				epub = args[i];
		if (out == null || epub == null)
			throw new IllegalArgumentException("usage: ace [-f] [-s] -o OUTDIR EPUB");
		StringBuilder json = new StringBuilder("{\"earl:assertedBy\":\"stand-in\",\"assertions\":[");
		ZipFile zip;
		try {
			zip = new ZipFile(epub);
		} catch (IOException e) {
			System.err.println("error: " + epub + " is not a readable EPUB (zip) file: " + e.getMessage());
			System.exit(1);
			return;
		}
		try (zip) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser = f.newDocumentBuilder();
			String opfPath = ((Element)parse(parser, zip, "META-INF/container.xml").getElementsByTagNameNS("*", "rootfile").item(0))
				.getAttribute("full-path");
			Document opf = parse(parser, zip, opfPath);
			String dir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
			List<String> fails = new ArrayList<>();
			if (opf.getElementsByTagNameNS(DC, "language").getLength() == 0)
				fails.add(fail("epub-lang", "Publications must have a language", "dc:language is missing"));
			if (opf.getElementsByTagNameNS(DC, "title").getLength() == 0)
				fails.add(fail("epub-title", "Publications must have a title", "dc:title is missing"));
			json.append(subject(opfPath, fails));
			NodeList items = opf.getElementsByTagNameNS(OPF, "item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element)items.item(i);
				if (!"application/xhtml+xml".equals(item.getAttribute("media-type")))
					continue;
				String path = Paths.get(dir + item.getAttribute("href")).normalize().toString();
				if (zip.getEntry(path) == null)
					continue;
				Element html = parse(parser, zip, path).getDocumentElement();
				fails.clear();
				if (html.getAttribute("lang").isEmpty() && html.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang").isEmpty())
					fails.add(fail("html-has-lang", "<html> element must have a lang attribute", "The document has no language"));
				NodeList titles = html.getElementsByTagNameNS(XHTML, "title");
				if (titles.getLength() == 0 || titles.item(0).getTextContent().trim().isEmpty())
					fails.add(fail("document-title", "Documents must have <title> element", "The document has no title"));
				NodeList imgs = html.getElementsByTagNameNS(XHTML, "img");
				for (int j = 0; j < imgs.getLength(); j++) {
					Element img = (Element)imgs.item(j);
					if (!img.hasAttribute("alt") && !img.hasAttribute("aria-label") && !img.hasAttribute("aria-labelledby"))
						fails.add(fail("image-alt", "Images must have alternate text",
						               "<img src=\"" + img.getAttribute("src") + "\"> has no alt attribute"));
				}
				json.append(",").append(subject(path, fails));
			}
		}
		Files.createDirectories(Paths.get(out));
		// Only report.json is written, whereas the real checker also writes an HTML report and its
		// data beside it.
		Files.write(Paths.get(out, "report.json"), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}

	static Document parse(DocumentBuilder parser, ZipFile zip, String path) throws Exception {
		try (InputStream in = zip.getInputStream(zip.getEntry(path))) {
			return parser.parse(in);
		}
	}

	static String subject(String url, List<String> fails) {
		return "{\"@type\":\"earl:assertion\",\"earl:testSubject\":{\"url\":" + str(url) + "},\"earl:result\":{\"earl:outcome\":"
			+ str(fails.isEmpty() ? "pass" : "fail") + "},\"assertions\":[" + String.join(",", fails) + "]}";
	}

	static String fail(String rule, String description, String problem) {
		return "{\"@type\":\"earl:assertion\",\"earl:test\":{\"dct:title\":" + str(rule) + ",\"dct:description\":" + str(description)
			+ "},\"earl:result\":{\"earl:outcome\":\"fail\",\"dct:description\":" + str(problem) + "}}";
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
