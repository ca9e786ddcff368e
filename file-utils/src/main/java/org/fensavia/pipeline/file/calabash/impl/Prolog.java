package org.fensavia.pipeline.file.calabash.impl;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.xmlcalabash.core.XProcException;

/** The prolog of a stored XML file (UTF-8): what comes before its root element. */
final class Prolog {

	/** The start of the root element: a '<' that opens no declaration, comment or instruction. */
	private static final Pattern ROOT = Pattern.compile("<[^?!]");

	private Prolog() {
	}

	/** Rewrites the prolog of the file; returns the URI of the file. */
	static String rewrite(FileStep step, URI href, UnaryOperator<String> change) {
		try {
			Path file = Paths.get(href);
			String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
			int root = rootStart(xml);
			Files.write(file, (change.apply(xml.substring(0, root)) + xml.substring(root)).getBytes(StandardCharsets.UTF_8));
			return href.toString();
		} catch (Exception e) {
			throw new XProcException(step.getStep().getNode(), "Can not rewrite the prolog of " + href + ": " + e, e);
		}
	}

	static int rootStart(String xml) {
		int i = 0;
		while (true) {
			Matcher m = ROOT.matcher(xml);
			if (!m.find(i))
				return xml.length();
			int at = m.start();
			// skip comments and doctype internal subsets that may hold '<'
			int comment = xml.indexOf("<!--", i);
			if (comment >= 0 && comment < at) {
				i = xml.indexOf("-->", comment) + 3;
				continue;
			}
			int doctype = xml.indexOf("<!DOCTYPE", i);
			if (doctype >= 0 && doctype < at) {
				Matcher d = SetDoctypeProvider.DOCTYPE.matcher(xml);
				if (d.find(doctype) && d.start() == doctype) {
					i = d.end();
					continue;
				}
			}
			return at;
		}
	}
}
