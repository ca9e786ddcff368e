package org.fensavia.pipeline.audio.saxon.impl;

import javax.xml.namespace.QName;

/**
 *  Contains references to error codes that are specific to this module.
 */
public final class AudioErrors {

    private static final String ERR_NS = "http://www.fensavia.org/ns/pipeline/errors";

    private AudioErrors() {

    }

    public static final QName ERR_AUDIO_001 = new QName(ERR_NS, "AUDIO001", "pe");
}
