/*
 * Reads the declaration of an XProc script with a namespace-aware DOM parser and records its ports
 * and options in document order. parse is the only way to build an instance. It looks only at the
 * root's direct children in the XProc namespace and wraps any read or parse failure in a
 * RuntimeException that names the URL. The lookups scan the lists and return the first entry with
 * a matching name, or null.
 */
package org.fensavia.pipeline.script;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The interface of a script as its XProc declares it: input ports, options (with their
 * {@code px:type}) and output ports, with the text of their {@code p:documentation}.
 */
public class XProcScript {

	public static final String XPROC = "http://www.w3.org/ns/xproc";
	public static final String PX = "http://www.fensavia.org/ns/pipeline/xproc";

	public static class Port {
		public final String name;
		public final boolean primary;
		public final boolean sequence;
		public final String mediaType;
		public final String documentation;
		/** Whether the port has a default binding in the XProc, so it may be left unbound. */
		public final boolean optional;
		Port(String name, boolean primary, boolean sequence, String mediaType, String documentation, boolean optional) {
			this.name = name;
			this.optional = optional;
			this.primary = primary;
			this.sequence = sequence;
			this.mediaType = mediaType;
			this.documentation = documentation;
		}
	}

	public static class Option {
		public final String name;
		public final boolean required;
		public final String defaultValue;
		public final String type;
		public final String documentation;
		Option(String name, boolean required, String defaultValue, String type, String documentation) {
			this.name = name;
			this.required = required;
			this.defaultValue = defaultValue;
			this.type = type;
			this.documentation = documentation;
		}
	}

	public final String name;
	public final String documentation;
	public final List<Port> inputs = new ArrayList<>();
	public final List<Port> outputs = new ArrayList<>();
	public final List<Option> options = new ArrayList<>();

	private XProcScript(String name, String documentation) {
		this.name = name;
		this.documentation = documentation;
	}

	/**
	 * When two ports share a name, the later one can never be found.
	 */
	public Port getInput(String name) {
		return inputs.stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
	}

	public Port getOutput(String name) {
		return outputs.stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
	}

	public Option getOption(String name) {
		return options.stream().filter(o -> o.name.equals(name)).findFirst().orElse(null);
	}

	public static XProcScript parse(URL url) {
		try (InputStream in = url.openStream()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder().parse(in, url.toString()).getDocumentElement();
			// getAttribute returns "" for an absent attribute, so a root without type gives the
			// name "", not null.
			XProcScript s = new XProcScript(root.getAttribute("type"), documentation(root));
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				// Text, comments and elements in other namespaces, such as extension elements, are
				// passed over.
				if (!(n instanceof Element) || !XPROC.equals(n.getNamespaceURI()))
					continue;
				Element e = (Element)n;
				// The port attribute is read for every element; for an option it is "" and not
				// used.
				String name = e.getAttribute("port");
				switch (e.getLocalName()) {
				case "input":
					// Parameter inputs are left out of inputs entirely, so getInput never finds
					// them.
					if (!"parameter".equals(e.getAttribute("kind")))
						s.inputs.add(new Port(name, "true".equals(e.getAttribute("primary")), "true".equals(e.getAttribute("sequence")),
						                      e.getAttributeNS(PX, "media-type"), documentation(e), hasBinding(e)));
					break;
				case "output":
					// Outputs are always marked optional, since no binding is ever required of
					// them.
					s.outputs.add(new Port(name, "true".equals(e.getAttribute("primary")), "true".equals(e.getAttribute("sequence")),
					                       e.getAttributeNS(PX, "media-type"), documentation(e), true));
					break;
				case "option":
					// select keeps the expression as written, quotes included. An absent select
					// gives "", which is turned into a null default.
					String select = e.getAttribute("select");
					s.options.add(new Option(e.getAttribute("name"), "true".equals(e.getAttribute("required")),
					                         select.isEmpty() ? null : select, e.getAttributeNS(PX, "type"), documentation(e)));
					break;
				default:
				}
			}
			return s;
		} catch (Exception e) {
			throw new RuntimeException("Can not read script " + url + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Any XProc child other than p:documentation, such as p:inline or p:empty, counts as a default
	 * binding. Children in other namespaces do not count.
	 */
	private static boolean hasBinding(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && XPROC.equals(n.getNamespaceURI()) && !"documentation".equals(n.getLocalName()))
				return true;
		return false;
	}

	/**
	 * Only the first p:documentation is used, with its whitespace collapsed. When there is none,
	 * the result is "" and not null.
	 */
	private static String documentation(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && XPROC.equals(n.getNamespaceURI()) && "documentation".equals(n.getLocalName()))
				return n.getTextContent().trim().replaceAll("\\s+", " ");
		return "";
	}
}
