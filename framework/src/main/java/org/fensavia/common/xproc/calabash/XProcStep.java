package org.fensavia.common.xproc.calabash;

/** A Java step of a pipeline, run by XML Calabash. */
public interface XProcStep extends com.xmlcalabash.core.XProcStep {
}
