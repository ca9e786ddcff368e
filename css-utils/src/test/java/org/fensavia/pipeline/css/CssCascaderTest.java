/*
 * Checks which properties survive the cascade per medium: the speech cascader keeps only speech
 * properties, an embossed one keeps them all. Both use one user stylesheet and one inline style.
 */
package org.fensavia.pipeline.css;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.spi.ServiceLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CssCascaderTest {

	@TempDir
	Path dir;

	/** The style of the p, by the first cascader for the medium. */
	private String style(String medium) throws Exception {
		// For pause-after the #x rule beats the p rule by its id selector, so 2s wins over 1s;
		// each @media block applies only to its own medium.
		Files.writeString(dir.resolve("user.css"),
			"#x { pause-after: 2s } p { display: block; pause-after: 1s } @media speech { p { voice-family: male } } @media embossed { p { margin-left: 2 } }");
		XdmNode doc = new Processor(false).newDocumentBuilder().build(new StreamSource(new StringReader("<html><p id='x' style='speak: never'/></html>")));
		Medium m = Medium.parse(medium);
		// The first cascader on the service path whose supportsMedium accepts the parsed medium
		// does the work; when none accepts it, null comes back and the assertion fails.
		for (CssCascader c : ServiceLoader.load(CssCascader.class))
			if (c.supportsMedium(m))
				return c.newInstance(m, dir.toUri().toString(), null, null, null, null, false)
				        .transform(doc, Map.of("content-type", "text/plain", "user-stylesheet", "user.css"))
				        .axisIterator(Axis.DESCENDANT, new QName("p")).next().getAttributeValue(new QName("style"));
		return null;
	}

	@Test
	public void speechKeepsSpeechProperties() throws Exception {
		// display is dropped by the speech property filter and margin-left sits in the embossed
		// block, leaving the three speech properties.
		assertEquals("pause-after: 2s; voice-family: male; speak: never", style("speech"));
	}

	@Test
	public void embossedKeepsAll() throws Exception {
		// display and margin-left survive here, while voice-family is absent because its rule is
		// inside @media speech.
		assertEquals("display: block; pause-after: 2s; margin-left: 2; speak: never", style("embossed and (width: 40)"));
	}
}
