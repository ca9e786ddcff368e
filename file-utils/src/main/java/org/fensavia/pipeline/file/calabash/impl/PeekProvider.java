/*
 * Reads length bytes, starting at offset, from the file at href. It answers them as upper case
 * hexadecimal in a c:result and wraps any read failure in an XProcException.
 */
package org.fensavia.pipeline.file.calabash.impl;

import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;

/**
 * {@code pxi:file-peek}: the first bytes of a file, for telling its type: {@code length} bytes
 * from {@code offset}, as upper case hexadecimal in a {@code c:result}.
 */
public class PeekProvider implements XProcStepProvider {

	@Override
	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new FileStep(runtime, step) {
			@Override
			public void run() throws SaxonApiException {
				super.run();
				URI href = uriOption("href");
				// Both options default to 0, and a length of 0 gives an empty result.
				int offset = getOption(new QName("offset"), 0);
				int length = getOption(new QName("length"), 0);
				StringBuilder hex = new StringBuilder();
				try (InputStream in = href.toURL().openStream()) {
					// The skipped bytes are read and discarded. A file shorter than offset plus
					// length yields fewer bytes, so the result is shorter than twice length.
					in.readNBytes(offset);
					// %02X gives two digits per byte, treating it as unsigned: the byte -1 becomes
					// FF and 10 becomes 0A.
					for (byte b : in.readNBytes(length))
						hex.append(String.format("%02X", b));
				} catch (Exception e) {
					throw new XProcException(step.getNode(), "Can not read " + href + ": " + e, e);
				}
				writeResult(hex.toString());
			}
		};
	}
}
