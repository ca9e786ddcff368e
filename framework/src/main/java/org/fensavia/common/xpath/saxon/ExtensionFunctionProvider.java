package org.fensavia.common.xpath.saxon;

import java.util.Collection;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

/** XPath functions that the engine registers on its Saxon processor. */
public interface ExtensionFunctionProvider {

	Collection<ExtensionFunctionDefinition> getDefinitions();

	/**
	 * @param context objects the functions may need (the engine passes none)
	 */
	Collection<ExtensionFunctionDefinition> getDefinitions(Collection<Object> context);
}
