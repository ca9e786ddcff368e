/*
 * Exposes an OmnilangLexer as a pluggable service: one wrapped lexer instance receives the lexing,
 * quality, naming and lifecycle calls, and a property map identifies the component to the service
 * registry.
 */
package org.fensavia.pipeline.nlp.lexing.omni.impl;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.nlp.lexing.LexService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OmnilangLexer_SPI implements ServiceWithProperties, LexService {
	
	private static final Logger spi_log = LoggerFactory.getLogger(OmnilangLexer_SPI.class);
	
    /**
     * Raw map filled once in the constructor with the component name; spi_getProperties hands out
     * this same instance, not a copy.
     */
    private final Map spi_props;
	private boolean spi_deactivated = false;
	
	/**
	 * Created together with the adapter, so each adapter instance owns exactly one lexer.
	 */
	private final OmnilangLexer delegate = new OmnilangLexer();
	
	public OmnilangLexer_SPI() {
		spi_log.trace("Creating OmnilangLexer");
		
		this.spi_props = new HashMap();
		spi_props.put("component.name","omnilang-lex-service");
	}

	@Override
	public void spi_deactivate() {
	}

	@Override
	public Map spi_getProperties() {
		return spi_props;
	}
	
	@Override
	public LexerToken newToken() {
		return delegate.newToken();
	}

	@Override
	public int getLexQuality(Locale forLocale) {
		return delegate.getLexQuality(forLocale);
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public void globalInit() throws LexerInitException {
		// A LexerInitException from the wrapped lexer reaches the caller unchanged.
		delegate.globalInit();
	}

	@Override
	public void globalRelease() {
		delegate.globalRelease();
	}

	@Override
	public int getOverallQuality() {
		return delegate.getOverallQuality();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	@Override
	public int hashCode() {
		// Reports the wrapped lexer's hash code rather than the adapter's own.
		return delegate.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}

}
