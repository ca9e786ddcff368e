package org.fensavia.dotify.api.embosser;

/** Stand-in (stubs/dotify-api): the file formats that a provider offers. */
public interface FileFormatProvider {
	/** The file format with this identifier, or null. */
	FileFormat newFactory(String identifier);
}
