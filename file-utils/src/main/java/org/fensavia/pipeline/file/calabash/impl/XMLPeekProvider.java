/*
 * Reports what an XML file declares before its content, without building a tree. run reads at most
 * the first 65536 bytes as UTF-8, cuts them at Prolog.rootStart, and matches the declaration and
 * doctype in that prolog with regular expressions. A second pass streams the file with StAX up to
 * the first start element to get the root's local name and namespace. writeResult leaves out every
 * attribute whose value is null.
 */
package org.fensavia.pipeline.file.calabash.impl;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code pxi:file-xml-peek}: what an XML file declares before its content, without loading it:
 * a {@code c:result} with attributes {@code xml-declaration}, {@code doctype-declaration},
 * {@code doctype-public}, {@code doctype-system}, {@code root-name} and {@code root-namespace}.
 */
public class XMLPeekProvider implements XProcStepProvider {

	/**
	 * Group 1 is the declaration without the whitespace before it.
	 */
	private static final Pattern DECLARATION = Pattern.compile("^\\s*(<\\?xml\\s[^?]*\\?>)");
	/**
	 * Group 2 is the public identifier and group 5 the system identifier. For <!DOCTYPE html
	 * PUBLIC "-//A" "b.dtd">, group 2 is "-//A" and group 5 is "b.dtd"; SYSTEM is optional because
	 * a system literal after PUBLIC stands alone.
	 */
	private static final Pattern IDS = Pattern.compile("<!DOCTYPE\\s+\\S+(\\s+PUBLIC\\s+[\"']([^\"']*)[\"'])?(\\s+(SYSTEM\\s+)?[\"']([^\"']*)[\"'])?");

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new FileStep(runtime, step) {
			@Override
			public void run() throws SaxonApiException {
				super.run();
				URI href = uriOption("href");
				try {
					String prolog;
					try (InputStream in = href.toURL().openStream()) {
						// Only this head is searched. If no root start is found in it, rootStart
						// answers the head's length and the whole head counts as prolog.
						String head = new String(in.readNBytes(65536), StandardCharsets.UTF_8);
						prolog = head.substring(0, Prolog.rootStart(head));
					}
					Matcher decl = DECLARATION.matcher(prolog);
					Matcher doctype = SetDoctypeProvider.DOCTYPE.matcher(prolog);
					// Trimmed because the DOCTYPE pattern also takes the whitespace that follows
					// the declaration.
					String doctypeDecl = doctype.find() ? doctype.group().trim() : null;
					// Without a doctype the pattern runs on "", so hasIds is false and both
					// identifiers stay null.
					Matcher ids = IDS.matcher(doctypeDecl == null ? "" : doctypeDecl);
					boolean hasIds = ids.find();
					String rootName = null, rootNamespace = null;
					XMLInputFactory f = XMLInputFactory.newInstance();
					// With DTD support off, the reader does not process the DOCTYPE, and entity
					// references are not replaced while reaching the root.
					f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					f.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);
					try (InputStream in = href.toURL().openStream()) {
						XMLStreamReader r = f.createXMLStreamReader(in);
						// The loop stops at the first start element, which is the root, so the
						// rest of the file is never read.
						while (r.hasNext())
							if (r.next() == XMLStreamConstants.START_ELEMENT) {
								rootName = r.getLocalName();
								// A root in no namespace gets "", so root-namespace is present
								// whenever root-name is.
								rootNamespace = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
								break;
							}
						r.close();
					}
					writeResult(null,
					            "xml-declaration", decl.find() ? decl.group(1) : null,
					            "doctype-declaration", doctypeDecl,
					            "doctype-public", hasIds ? ids.group(2) : null,
					            "doctype-system", hasIds ? ids.group(5) : null,
					            "root-name", rootName,
					            "root-namespace", rootNamespace);
				} catch (Exception e) {
					throw new XProcException(step.getNode(), "Can not read " + href + ": " + e, e);
				}
			}
		};
	}
}
