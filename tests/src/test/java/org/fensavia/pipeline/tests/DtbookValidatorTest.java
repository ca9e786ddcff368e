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
		Run bad = Run.main("dtbook-validator", "--source", Dtbooks.write(dir.resolve("bad"), Dtbooks.INVALID).toString());
		assertEquals(0, bad.exit, bad.toString());
		assertTrue(bad.out.contains("valid=\"false\"") && bad.out.contains("line=\"1\"") && bad.out.contains("\"bogus\""), bad.out);
	}

	@Test
	void mathmlVersionChoosesTheSchema() throws Exception {
		String book = Dtbooks.write(dir, "<h1>Sum</h1><m:math><m:mstack><m:mn>12</m:mn><m:msline/></m:mstack></m:math>").toString();
		Run v3 = Run.main("dtbook-validator", "--source", book, "--mathml-version", "3.0");
		assertTrue(v3.out.contains("valid=\"true\""), v3.toString() + v3.out);
		Run v2 = Run.main("dtbook-validator", "--source", book, "--mathml-version", "2.0");
		assertTrue(v2.out.contains("valid=\"false\"") && v2.out.contains("m:mstack"), v2.out);
		assertEquals(2, Run.main("dtbook-validator", "--source", book, "--mathml-version", "4.0").exit);
	}
}
