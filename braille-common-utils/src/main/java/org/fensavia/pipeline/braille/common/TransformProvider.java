package org.fensavia.pipeline.braille.common;

import org.slf4j.Logger;

/** Offers the transforms that fit a query. */
public interface TransformProvider<T extends Transform> {

	Iterable<T> get(Query query);

	default TransformProvider<T> withContext(Logger context) {
		return this;
	}
}
