package org.fensavia.dotify.api.embosser;

/** Stand-in (stubs/dotify-api): embossers, which offer the file formats they take. */
public interface EmbosserProvider extends FileFormatProvider {
}
