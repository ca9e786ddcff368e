/*
 * Wraps one SpeechCssCascader, created in the constructor, and presents it as a CssCascader
 * service. The medium check, transformer creation, toString, hashCode and equals all go straight
 * to that delegate, and a property map carries the component name.
 */
package org.fensavia.pipeline.css.speech.impl;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.URIResolver;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.transform.XMLTransformer;
import org.fensavia.pipeline.css.CssCascader;
import org.fensavia.pipeline.css.CssPreProcessor;
import org.fensavia.pipeline.css.Medium;
import org.fensavia.pipeline.css.XsltProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component adapter for {@link SpeechCssCascader}.
 */
public class SpeechCssCascader_SPI implements ServiceWithProperties , CssCascader {

    private static final Logger spi_log = LoggerFactory.getLogger( SpeechCssCascader_SPI.class );
    /**
     * The constructor puts only the component name entry here, and spi_getProperties hands out
     * this same map rather than a copy.
     */
    private final Map spi_props;
    private boolean spi_deactivated = false;
    /**
     * One delegate is created per adapter and never replaced, so every cascader call on this
     * object reaches the same instance.
     */
    private final SpeechCssCascader delegate;

    public SpeechCssCascader_SPI() {
        delegate = new SpeechCssCascader();
        spi_log.trace("Creating SpeechCssCascader");
        spi_props = new HashMap<String,Object>();
        spi_props.put("component.name", "SpeechCssCascader");
    }

    public void spi_deactivate() {
    }

    public Map spi_getProperties() {
        return spi_props;
    }

    public boolean supportsMedium(Medium medium) {
        return delegate.supportsMedium(medium);
    }

    public XMLTransformer newInstance(Medium medium,
            String baseURI,
            URIResolver uriResolver,
            CssPreProcessor preProcessor,
            XsltProcessor xsltProcessor,
            QName transformation,
            boolean includePreTranslationPass) {
        // All seven arguments pass through unchanged and in the same order, and the delegate's
        // transformer is returned as is.
        return delegate.newInstance(medium, baseURI, uriResolver, preProcessor, xsltProcessor, transformation, includePreTranslationPass);
    }

    public String toString() {
        return delegate.toString();
    }

    /**
     * Hashing and equality follow the wrapped cascader, so two adapters hash alike when their
     * delegates do.
     */
    public int hashCode() { return delegate.hashCode(); }

    public boolean equals(Object obj) { return delegate.equals(obj); }
}
