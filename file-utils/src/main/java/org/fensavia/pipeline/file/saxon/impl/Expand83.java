package org.fensavia.pipeline.file.saxon.impl;

import java.io.File;
import java.util.regex.Pattern;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * {@code pf:file-expand83($href as xs:string) as xs:string}: the URI of the file that a reference
 * means, where the reference has other letter case or is the 8.3 short form ({@code CHAPTE~1.HTM})
 * of the file's name; the URI itself when it exists or nothing matches.
 */
public class Expand83 extends ExtensionFunctionDefinition {

	@Override
	public StructuredQName getFunctionQName() {
		return new StructuredQName("pf", FileExists.PF, "file-expand83");
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] args) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return new ExtensionFunctionCall() {
			@Override
			public Sequence<?> call(XPathContext context, Sequence[] args) throws XPathException {
				String href = args[0].head().getStringValue();
				File f = FileExists.file(href);
				File dir = f.getParentFile();
				if (f.exists() || dir == null || !dir.isDirectory())
					return new StringValue(href);
				String[] names = dir.list();
				for (String n : names)
					if (n.equalsIgnoreCase(f.getName()))
						return new StringValue(new File(dir, n).toURI().toString());
				for (String n : names)
					if (matches83(f.getName(), n))
						return new StringValue(new File(dir, n).toURI().toString());
				return new StringValue(href);
			}
		};
	}

	/** Whether {@code shortName} (BASE~N.EXT) is the 8.3 form of {@code name}. */
	static boolean matches83(String shortName, String name) {
		java.util.regex.Matcher m = Pattern.compile("(?i)([^~.]{1,6})~[0-9]+(\\.([^.]{0,3}))?").matcher(shortName);
		if (!m.matches())
			return false;
		String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
		String shortExt = m.group(3) == null ? "" : m.group(3);
		return base.replace(" ", "").toUpperCase().startsWith(m.group(1).toUpperCase())
			&& ext.toUpperCase().startsWith(shortExt.toUpperCase());
	}
}
