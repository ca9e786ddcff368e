/*
 * Provides the px:css-cascade XProc step. It parses the medium option into a Medium and asks each
 * CssCascader from the service loader whether it supports that medium. The first one that does
 * transforms the source document and writes it to the result. Any failure becomes an
 * XProcException on the step's node.
 */
package org.fensavia.pipeline.css.calabash.impl;

import java.util.Map;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import net.sf.saxon.s9api.QName;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.pipeline.css.CssCascader;
import org.fensavia.pipeline.css.Medium;

/**
 * {@code px:css-cascade}: styles each element (a style attribute) by the first {@link CssCascader}
 * that supports the medium, with the user agent stylesheets for the content type and the user stylesheet.
 */
public class CssCascadeStep implements XProcStepProvider, ServiceWithProperties {

	public Map spi_getProperties() {
		return Map.of("type", "{http://www.fensavia.org/ns/pipeline/xproc}css-cascade");
	}

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	private static class Step extends SourceResultStep {

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		public void run() {
			try {
				super.run();
				// The medium defaults to "embossed". Medium.parse throws unless the option holds
				// exactly one media query, and the catch below wraps that error.
				Medium medium = Medium.parse(getOption(new QName("medium"), "embossed"));
				// Cascaders are tried in loader order, and the return after the first supporting
				// one means later cascaders are never used.
				for (CssCascader c : ServiceLoader.load(CssCascader.class))
					if (c.supportsMedium(medium)) {
						// The URI resolver, preprocessor, XSLT processor and transformation are
						// passed as null. The content type and user stylesheet travel as
						// transformer parameters, with defaults of XHTML and no user stylesheet.
						result.write(c.newInstance(medium, step.getNode().getBaseURI().toString(), null, null, null, null, false)
						              .transform(source.read(), Map.of("content-type", getOption(new QName("content-type"), "application/xhtml+xml"),
						                                               "user-stylesheet", getOption(new QName("user-stylesheet"), ""))));
						return;
					}
				// This is reached only when no cascader supports the medium.
				throw new XProcException(step.getNode(), "no CSS cascader for medium " + medium);
			} catch (XProcException e) {
				throw e;
			} catch (Exception e) {
				throw new XProcException(step.getNode(), "CSS cascade failed: " + e.getMessage(), e);
			}
		}
	}
}
