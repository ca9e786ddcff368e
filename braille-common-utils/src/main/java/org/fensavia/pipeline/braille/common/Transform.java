package org.fensavia.pipeline.braille.common;

import java.net.URI;

/** A transform that a {@link TransformProvider} offers for a query. */
public interface Transform {

	/**
	 * The XProc pipeline that runs this transform (on port source, with the query in option query),
	 * or null for a transform called from Java.
	 */
	default URI asXProc() {
		return null;
	}
}
