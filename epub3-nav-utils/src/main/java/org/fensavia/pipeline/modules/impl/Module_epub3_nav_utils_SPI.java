/*
 * Builds the module through the service loader: the constructor records a component-name property,
 * then takes XmlCatalogParser implementations from ServiceLoader and gives the first one that
 * binds without error to setParser. If none binds, construction fails with a RuntimeException.
 */
package org.fensavia.pipeline.modules.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fensavia.common.spi.CreateOnStart;
import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.pipeline.xmlcatalog.XmlCatalogParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SPI variant of the module, which binds exactly one XmlCatalogParser service on creation.
 */
public class Module_epub3_nav_utils_SPI extends Module_epub3_nav_utils implements ServiceWithProperties, CreateOnStart {
	private static final Logger spi_log = LoggerFactory.getLogger(Module_epub3_nav_utils_SPI.class);
	private final Map spi_props;
	public Module_epub3_nav_utils_SPI() {
		spi_log.trace("Creating Module_epub3_nav_utils");
		spi_props = new HashMap();
		spi_props.put("component.name", "org.fensavia.pipeline.modules.impl.Module_epub3_nav_utils");
		spi_log.trace("Binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services...");
		// Both limits at 1 mean exactly one parser is bound.
		int minRef = 1;
		int maxRef = 1;
		int refCount = 0;
		try{
			Iterator<XmlCatalogParser> iter = ServiceLoader.load(XmlCatalogParser.class).iterator();
			while (iter.hasNext()){
				// A failure from one provider is logged and skipped, so the loop tries the next
				// candidate.
				try{
					XmlCatalogParser service = iter.next();
					this.setParser(service);
					refCount++;
					// With maxRef 1 this stops right after the first successful setParser; a
					// maxRef of 0 or less would bind every provider.
					if (maxRef>0 && refCount==maxRef){
						break;
					}
				}
				catch (Throwable e){
					spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser service",e);
				}
			}
		}
		catch (Throwable e){
			spi_log.error("Error while binding org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services",e);
		}
		// Reached also after a loader failure, so a module is never created without a parser.
		if(refCount<minRef){
			spi_log.warn("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
			throw new RuntimeException("No org.fensavia.pipeline.xmlcatalog.XmlCatalogParser found");
		}
		spi_log.trace("Bound "+refCount+" org.fensavia.pipeline.xmlcatalog.XmlCatalogParser services.");
	}
	
	public Map spi_getProperties(){
		return spi_props;
	}
}
