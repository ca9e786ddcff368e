package org.fensavia.dotify.api.table;

import org.fensavia.dotify.api.factory.FactoryProperties;

/** Stand-in (stubs/dotify-api): a braille table, turning Unicode braille into the characters of a file. */
public interface Table extends FactoryProperties {
	String toText(String braille);
}
