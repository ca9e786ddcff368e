package org.fensavia.pipeline.braille.common;

import java.net.URI;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.xpath.saxon.ReflexiveExtensionFunctionProvider;

/** XPath functions of px:transform: Q{java:org.fensavia.pipeline.braille.common.Transforms}xproc(query). */
public class Transforms extends ReflexiveExtensionFunctionProvider {

	public Transforms() {
		super(Transforms.class, Query.class);
	}

	/** The XProc of the first transform that a {@link TransformProvider} offers for the query. */
	public static URI xproc(String query) {
		Query q = Query.parse(query);
		for (TransformProvider<?> p : ServiceLoader.load(TransformProvider.class))
			for (Transform t : p.get(q))
				if (t.asXProc() != null)
					return t.asXProc();
		throw new IllegalArgumentException("no transform for the query " + query);
	}
}
