package org.fensavia.pipeline.css;

/** Turns stylesheets of another syntax into CSS before the cascade. */
public interface CssPreProcessor {
}
