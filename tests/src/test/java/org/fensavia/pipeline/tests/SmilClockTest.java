/*
 * Compiles a small XSLT 2.0 stylesheet that imports clock-functions.xsl by URI and evaluates one
 * XPath expression in a named template, returning the text it writes. The import is resolved by
 * the first URIResolver that the program's ServiceLoader finds, after Run.main() has been called
 * with no arguments. Each test joins several results into one string, so one failure shows all the
 * values.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XsltCompiler;

import org.fensavia.common.spi.ServiceLoader;
import org.junit.jupiter.api.Test;

/** The SMIL clock value functions of smil-utils. */
class SmilClockTest {

	static String eval(String expression) throws Exception {
		Run.main();
		// false asks Saxon for a processor without licensed features.
		XsltCompiler c = new Processor(false).newXsltCompiler();
		c.setURIResolver(ServiceLoader.load(URIResolver.class).iterator().next());
		// The expression is pasted inside the double quotes of select, so it can use only
		// single-quoted literals.
		return c.compile(new StreamSource(new StringReader(
			"<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:pf='http://www.fensavia.org/ns/pipeline/functions' version='2.0'>"
			+ "<xsl:import href='http://www.fensavia.org/pipeline/modules/smil-utils/clock-functions.xsl'/>"
			+ "<xsl:template name='t'><xsl:value-of select=\"" + expression + "\"/></xsl:template></xsl:stylesheet>")))
			.load30().callTemplate(new QName("t")).toString();
	}

	@Test
	void parsesClockValues() throws Exception {
		// For example, 1:02:03.5 gives 3600+120+3.5 = 3723.5, 2min gives 120 and 500ms gives 0.5.
		// The spaces around 0:00:01 are ignored, giving 1. The last four values, 61:00, 1:2:3, abc
		// and the empty string, each give an empty result.
		assertEquals("3723.5|123.5|3.5|120|3600|0.5|3.5|12.345|1||||",
			eval("string-join(for $v in ('1:02:03.5', '02:03.5', '3.5s', '2min', '1h', '500ms', '3.5', 'npt=12.345s', ' 0:00:01 ',"
				+ " '61:00', '1:2:3', 'abc', '') return string(pf:smil-clock-seconds($v)), '|')"));
	}

	@Test
	void writesClockValues() throws Exception {
		// 59.9996 rounds to whole milliseconds as 60.000, which carries into the minutes as
		// 0:01:00.000. Timecounts always show three decimals, even for 0.
		assertEquals("1:02:03.500 0:01:00.000 2.500s 0.000s",
			eval("pf:smil-full-clock(3723.5), pf:smil-full-clock(59.9996), pf:smil-timecount(2.5), pf:smil-timecount(0)"));
	}
}
