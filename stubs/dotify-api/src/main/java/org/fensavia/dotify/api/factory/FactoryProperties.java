package org.fensavia.dotify.api.factory;

/** Stand-in (stubs/dotify-api): what names an object that a factory makes. */
public interface FactoryProperties {
	String getIdentifier();
	String getDisplayName();
	String getDescription();
}
