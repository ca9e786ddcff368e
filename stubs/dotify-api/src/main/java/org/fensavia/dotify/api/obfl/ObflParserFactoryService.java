package org.fensavia.dotify.api.obfl;

/** Stand-in (stubs/dotify-api). */
public interface ObflParserFactoryService {
	ObflParser newObflParser();
}
