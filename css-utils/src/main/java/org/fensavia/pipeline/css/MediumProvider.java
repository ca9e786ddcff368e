package org.fensavia.pipeline.css;

import cz.vutbr.web.css.MediaQuery;

/** Offers the media (such as file formats) that answer a media query. */
public interface MediumProvider {
	Iterable<? extends Medium> get(MediaQuery query);
}
