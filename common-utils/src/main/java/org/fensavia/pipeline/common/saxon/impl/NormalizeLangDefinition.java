/*
 * Declares NormalizeLang as an extension function provider component, passing that class to the
 * reflexive base constructor.
 */
package org.fensavia.pipeline.common.saxon.impl;

import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.fensavia.common.xpath.saxon.ReflexiveExtensionFunctionProvider;
import org.fensavia.pipeline.common.NormalizeLang;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "NormalizeLang",
	service = { ExtensionFunctionProvider.class }
)
public class NormalizeLangDefinition extends ReflexiveExtensionFunctionProvider {
	public NormalizeLangDefinition () {
		// The component name above matches the name that the _SPI wrapper records.
		super(NormalizeLang.class);
	}
}
