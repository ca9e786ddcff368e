package org.fensavia.pipeline.braille.dotify.impl;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry;
import org.fensavia.pipeline.braille.common.Query;
import org.fensavia.pipeline.braille.common.Transform;
import org.fensavia.pipeline.braille.common.TransformProvider;
import org.fensavia.pipeline.braille.pef.TableRegistry;

/**
 * The transform for (input:css)(output:pef): a document styled by braille CSS (style attributes)
 * to OBFL and through the formatting engine to PEF, in dotify-transform.xpl. The query may name
 * the medium (embossed and (width: W) and (height: H)), the locale, text-transform (a translator
 * query) and hyphenation-at-page-breaks.
 */
public class DotifyCSSStyledDocumentTransform implements Transform {

	private final URI xproc;

	private DotifyCSSStyledDocumentTransform(URI xproc) {
		this.xproc = xproc;
	}

	@Override
	public URI asXProc() {
		return xproc;
	}

	public static class Provider implements TransformProvider<Transform> {

		private BrailleTranslatorRegistry translators;
		private URI xproc;

		public void bindBrailleTranslatorRegistry(BrailleTranslatorRegistry registry) {
			translators = registry;
		}

		/** The tables are not needed: the PEF holds Unicode braille. */
		public void bindTableRegistry(TableRegistry registry) {
		}

		public void activate(Map<?,?> properties) {
			xproc = URI.create("http://www.fensavia.org/pipeline/modules/dotify-utils/dotify-transform.xpl");
		}

		/** The transform, when the query asks for it and a braille translator for its locale is there. */
		public Iterable<Transform> get(Query query) {
			if (!"css".equals(query.get("input")) || !"pef".equals(query.get("output")))
				return List.of();
			String locale = query.get("locale");
			if (locale != null && translators.get(Query.parse("(locale:\"" + locale + "\")")) == null)
				return List.of();
			return List.of(new DotifyCSSStyledDocumentTransform(xproc));
		}
	}
}
