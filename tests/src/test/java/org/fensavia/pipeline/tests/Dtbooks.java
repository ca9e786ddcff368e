package org.fensavia.pipeline.tests;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/** Small DTBooks for the tests of the DTBook scripts. */
final class Dtbooks {

	/** Headings, a paragraph with an entity of the DTD, a page number, a note, a list, a table and an image. */
	static final String BODY = "<pagenum id='p1'>1</pagenum><h1>One</h1>"
		+ "<p>Text <em>here</em>&mdash;a note<noteref idref='#n1'>1</noteref>.</p>"
		+ "<list type='ol'><li>a</li></list><table><tr><td>x</td><td>y</td></tr></table>"
		+ "<imggroup><img id='i1' src='img/pic.png' alt='A picture'/><caption>Pic</caption></imggroup>"
		+ "<note id='n1'><p>Note.</p></note><level2><h2>Two</h2><p>More.</p></level2>";
	static final String INVALID = "<h1>One</h1><bogus/>";
	static final String MATH = "<h1>Sums</h1><p>So <m:math alttext='x^2'><m:msup><m:mi>x</m:mi><m:mn>2</m:mn></m:msup></m:math>.</p>";

	static String book(String level1) {
		return "<!DOCTYPE dtbook PUBLIC '-//NISO//DTD dtbook 2005-3//EN' 'http://www.daisy.org/z3986/2005/dtbook-2005-3.dtd'>"
			+ "<dtbook xmlns='http://www.daisy.org/z3986/2005/dtbook/' xmlns:m='http://www.w3.org/1998/Math/MathML'"
			+ " version='2005-3' xml:lang='en'><head><meta name='dtb:uid' content='uid-1'/>"
			+ "<meta name='dc:Title' content='Tiny'/><meta name='dc:Creator' content='Ann'/></head>"
			+ "<book><frontmatter><doctitle>Tiny</doctitle></frontmatter><bodymatter><level1>" + level1
			+ "</level1></bodymatter></book></dtbook>";
	}

	/** dir/book.xml with the level1 content, and dir/img/pic.png (96 by 48 pixels). */
	static Path write(Path dir, String level1) throws IOException {
		Files.createDirectories(dir.resolve("img"));
		Files.write(dir.resolve("img/pic.png"), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAGAAAAAwCAIAAABhdOiYAAAAJElEQVR42u3BAQ0AAADCoPdPbQ8HFAAAAAAAAAAAAAAAAAAPBjYwAAFr9YtuAAAAAElFTkSuQmCC"));
		return Run.write(dir.resolve("book.xml"), book(level1));
	}
}
