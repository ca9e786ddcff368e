package org.fensavia.pipeline.css;

/** Runs XSLT within the cascade. */
public interface XsltProcessor {
}
