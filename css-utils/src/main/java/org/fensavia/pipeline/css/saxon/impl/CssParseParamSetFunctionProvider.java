/*
 * Declares, as an OSGi component named pf:css-parse-param-set, an ExtensionFunctionProvider whose
 * behaviour comes from ReflexiveExtensionFunctionProvider, with StylesheetParametersParser given
 * as the class to work from.
 */
package org.fensavia.pipeline.css.saxon.impl;

import org.fensavia.common.xpath.saxon.ReflexiveExtensionFunctionProvider;
import org.fensavia.pipeline.css.impl.StylesheetParametersParser;
import org.osgi.service.component.annotations.Component;

@Component(
	name = "pf:css-parse-param-set",
	service = { org.fensavia.common.xpath.saxon.ExtensionFunctionProvider.class }
)
public class CssParseParamSetFunctionProvider extends ReflexiveExtensionFunctionProvider {
	
	public CssParseParamSetFunctionProvider() {
		super(StylesheetParametersParser.class);
	}
	
}
