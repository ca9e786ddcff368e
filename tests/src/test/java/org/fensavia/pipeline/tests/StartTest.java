package org.fensavia.pipeline.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Path;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the list, help, bad calls, failed runs, and the module registry it joins. */
class StartTest {

	@Test
	void listsAndExplainsScripts() {
		Run list = Run.main();
		assertEquals(0, list.exit, list.toString());
		assertTrue(list.out.contains("zedai-to-html\t2.6.2\t"), list.out);
		Run help = Run.main("help", "zedai-to-html");
		assertTrue(help.out.contains("--source (required)") && help.out.contains("--result (anyDirURI, required)"), help.out);
	}

	@Test
	void badCallsEndWithOneLineReason() {
		Run unknownScript = Run.main("no-such-script");
		assertEquals(2, unknownScript.exit);
		Run unknownOption = Run.main("zedai-to-html", "--source", "pom.xml", "--result", "x", "--colour", "red");
		assertEquals(2, unknownOption.exit);
		assertEquals("error: script zedai-to-html has no input or option 'colour'", unknownOption.err.trim());
		Run missingInput = Run.main("zedai-to-html", "--result", "x");
		assertEquals(2, missingInput.exit);
		assertEquals("error: missing required input --source", missingInput.err.trim());
		Run outsideDatatype = Run.main("dtbook-to-zedai", "--source", "pom.xml", "--result", "x", "--validation", "strict");
		assertEquals(2, outsideDatatype.exit);
		assertEquals("error: option validation: 'strict' is not one of off, report, abort", outsideDatatype.err.trim());
	}

	@Test
	void failedRunsNameTheirCause(@TempDir Path dir) throws Exception {
		Run missingFile = Run.main("epub3-validator", "--source", dir.resolve("nosuch.epub").toString());
		assertEquals(2, missingFile.exit);
		assertEquals("error: no such file for option source: " + dir.resolve("nosuch.epub"), missingFile.err.trim());
		Path soup = Run.write(dir.resolve("soup.html"), "<html><body><p>Hello <b>world</p></body></html>");
		Run notWellFormed = Run.main("html-to-epub3", "--source", soup.toString(), "--result", dir.resolve("out").toString());
		assertEquals(1, notWellFormed.exit);
		assertEquals("error: html-to-epub3 failed: [XD0011] " + soup.toFile().toURI() + ", line 1, column 32: "
		             + "The element type \"b\" must be terminated by the matching end-tag \"</b>\".", notWellFormed.err.trim());
	}

	@Test
	void registryRefusesAVersionOutsideTheRange() {
		ModuleRegistry registry = ServiceLoader.load(ModuleRegistry.class).iterator().next();
		URI library = URI.create("http://www.fensavia.org/pipeline/modules/zedai-utils/library.xpl");
		assertNotNull(registry.getModuleByComponent(library, "[1.3.1,2.0.0)"));
		assertNotNull(registry.getModuleByComponent(library, "1.3.1"));
		assertNull(registry.getModuleByComponent(library, "(1.3.1,2.0.0)"));
		assertNull(registry.getModuleByComponent(library, "[1.0.0,1.3.1)"));
		assertNull(registry.getModuleByComponent(library, "[2.0.0,3.0.0)"));
	}
}
