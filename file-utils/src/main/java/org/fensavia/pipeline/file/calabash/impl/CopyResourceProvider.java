/*
 * Copies the resource at href to the file at target and answers a c:result holding the target URI.
 * The step resolves both options against the step's base URI and delegates the copying to copy. It
 * wraps any failure in an XProcException that names both URIs.
 */
package org.fensavia.pipeline.file.calabash.impl;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code pxi:copy-resource}: copies the resource at {@code href} (a file, or a resource in a jar)
 * to the file {@code target}, making its folders; answers the target URI.
 */
public class CopyResourceProvider implements XProcStepProvider {

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new FileStep(runtime, step) {
			@Override
			public void run() throws SaxonApiException {
				super.run();
				URI href = uriOption("href");
				URI target = uriOption("target");
				try {
					// Paths.get(URI) accepts only a URI the default file system provider handles;
					// any other target throws here and is reported through the catch below.
					copy(href, Paths.get(target));
				} catch (Exception e) {
					throw new XProcException(step.getNode(), "Can not copy " + href + " to " + target + ": " + e, e);
				}
				// The result is written only after the copy succeeded.
				writeResult(target.toString());
			}
		};
	}

	static void copy(URI href, Path target) throws Exception {
		// createDirectories makes every missing folder and leaves existing ones alone; a target
		// with no parent skips this step.
		if (target.getParent() != null)
			Files.createDirectories(target.getParent());
		// The source is opened as a URL, so any scheme with a URL handler works, such as jar: for
		// a resource inside an archive; an existing target is overwritten.
		try (InputStream in = href.toURL().openStream()) {
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
