package org.fensavia.pipeline.braille.common;

/** Offers braille translators, e.g. for (locale:en) or (liblouis-table:"en-us-g1.ctb"). */
public interface BrailleTranslatorProvider<T extends BrailleTranslator> extends TransformProvider<T> {
}
