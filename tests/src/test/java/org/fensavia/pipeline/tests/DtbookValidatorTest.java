/*
 * Runs the dtbook-validator script and reads its report from standard output, where valid="true"
 * or valid="false" and d:error entries with line numbers describe the result. An invalid book
 * still exits with 0, so the tests judge validity from the report text. The tests cover error
 * positions, attribute and ID checks, and the choice of MathML schema by version; an unsupported
 * version gives exit code 2.
 */
package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtbookValidatorTest {

	@TempDir
	Path dir;

	@Test
	void reportsEachErrorWithItsPlace() throws Exception {
		Run good = Run.main("dtbook-validator", "--source", Dtbooks.write(dir.resolve("good"), Dtbooks.BODY).toString());
		assertEquals(0, good.exit, good.toString());
		assertTrue(good.out.contains("valid=\"true\"") && !good.out.contains("d:error"), good.out);
		// an XML declaration, the DOCTYPE and the root's start tag over two lines: the bogus element is on line 23
		String book = "<?xml version='1.0' encoding='UTF-8'?>\n" + Dtbooks.book("<h1>One</h1>" + "\n".repeat(19) + Dtbooks.INVALID)
			.replace("><dtbook", ">\n<dtbook").replace(" version=", "\n version=");
		Run bad = Run.main("dtbook-validator", "--source", Run.write(dir.resolve("bad.xml"), book).toString());
		assertEquals(0, bad.exit, bad.toString());
		assertTrue(bad.out.contains("valid=\"false\"") && bad.out.contains("line=\"23\"") && bad.out.contains("\"bogus\""), bad.out);
	}

	@Test
	void checksAttributesAndIds() throws Exception {
		// Four edits make one error each: the version is removed from dtbook, the noteref loses
		// its idref, the paragraph gains an undeclared attribute foo, and the image's id becomes
		// n1, which the note already uses.
		String book = Dtbooks.book(Dtbooks.BODY.replace("<noteref idref='#n1'>", "<noteref>").replace("<p>More.", "<p foo='x'>More.")
			.replace("id='i1'", "id='n1'")).replace(" version='2005-3'", "");
		Run r = Run.main("dtbook-validator", "--source", Run.write(dir.resolve("book.xml"), book).toString());
		assertTrue(r.out.contains("valid=\"false\"") && r.out.contains("missing required attribute \"version\"")
		           && r.out.contains("missing required attribute \"idref\"") && r.out.contains("ID \"n1\" has already been defined")
		           && r.out.contains("attribute \"foo\" not allowed"), r.out);
	}

	@Test
	void mathmlVersionChoosesTheSchema() throws Exception {
		// mstack and msline belong to MathML 3 and not to MathML 2, so the same file passes with
		// 3.0 and fails with 2.0, and the error names m:mstack.
		String book = Dtbooks.write(dir, "<h1>Sum</h1><m:math><m:mstack><m:mn>12</m:mn><m:msline/></m:mstack></m:math>").toString();
		Run v3 = Run.main("dtbook-validator", "--source", book, "--mathml-version", "3.0");
		assertTrue(v3.out.contains("valid=\"true\""), v3.toString() + v3.out);
		Run v2 = Run.main("dtbook-validator", "--source", book, "--mathml-version", "2.0");
		assertTrue(v2.out.contains("valid=\"false\"") && v2.out.contains("m:mstack"), v2.out);
		// 4.0 is not an accepted version, and the run ends with exit code 2.
		assertEquals(2, Run.main("dtbook-validator", "--source", book, "--mathml-version", "4.0").exit);
	}
}
