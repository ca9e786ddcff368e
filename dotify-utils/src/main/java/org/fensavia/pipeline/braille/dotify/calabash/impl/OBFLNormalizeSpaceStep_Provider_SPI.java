/*
 * Makes the OBFL normalize-space step available to a service loader, and before any step can be
 * made it injects one StAX XMLInputFactory and one XMLEventFactory into the wrapped
 * OBFLNormalizeSpaceStep.Provider. Each factory is found through ServiceLoader in its own block.
 * If either is absent the constructor throws, so no wrapper is returned without both factories
 * set. Once built, newStep, toString, hashCode and equals forward to that provider, and
 * spi_getProperties exposes the component name and step type.
 */
package org.fensavia.pipeline.braille.dotify.calabash.impl;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLInputFactory;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OBFLNormalizeSpaceStep_Provider_SPI implements ServiceWithProperties,XProcStepProvider {
  private static final Logger spi_log =
    LoggerFactory.getLogger(OBFLNormalizeSpaceStep_Provider_SPI.class);
  private final Map spi_props;
  private boolean spi_deactivated = false;
  private final OBFLNormalizeSpaceStep.Provider delegate = new OBFLNormalizeSpaceStep.Provider();

  public OBFLNormalizeSpaceStep_Provider_SPI() {
    spi_log.trace("Creating OBFLNormalizeSpaceStep.Provider");
    spi_props = new HashMap();
    spi_props.put("component.name","pxi:obfl-normalize-space");
    spi_props.put("type","{http://www.fensavia.org/ns/pipeline/xproc/internal}obfl-normalize-space");
    {
      spi_log.trace("Binding javax.xml.stream.XMLInputFactory services...");
      // min and max of 1 mean exactly one factory is bound: the first candidate that binds makes
      // count 1, which equals max and ends the loop, while reaching the end with count 0 fails
      // below.
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        for (Object o: ServiceLoader.load(XMLInputFactory.class)) {
          // A failure while casting or binding one candidate is logged, and the loop moves on to
          // the next candidate without counting it.
          try {
            XMLInputFactory service = (XMLInputFactory)o;
            delegate.setXMLInputFactory(service);
            spi_log.trace("Bound javax.xml.stream.XMLInputFactory service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding javax.xml.stream.XMLInputFactory service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding javax.xml.stream.XMLInputFactory services", e);
      }
      if (count < min) {
        spi_log.warn("No javax.xml.stream.XMLInputFactory found");
        // Throwing here aborts construction, and the event factory block is never reached.
        throw new RuntimeException("No javax.xml.stream.XMLInputFactory found");
      } else {
        spi_log.trace("Bound " + count + " javax.xml.stream.XMLInputFactory services.");
      }
    }
    {
      // Same pattern as above for the event factory; it runs only after the input factory was
      // bound.
      spi_log.trace("Binding javax.xml.stream.XMLEventFactory services...");
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        for (Object o: ServiceLoader.load(XMLEventFactory.class)) {
          try {
            XMLEventFactory service = (XMLEventFactory)o;
            delegate.setXMLEventFactory(service);
            spi_log.trace("Bound javax.xml.stream.XMLEventFactory service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding javax.xml.stream.XMLEventFactory service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding javax.xml.stream.XMLEventFactory services", e);
      }
      if (count < min) {
        spi_log.warn("No javax.xml.stream.XMLEventFactory found");
        throw new RuntimeException("No javax.xml.stream.XMLEventFactory found");
      } else {
        spi_log.trace("Bound " + count + " javax.xml.stream.XMLEventFactory services.");
      }
    }
  }
  
  public void spi_deactivate() {
  }
  
  public Map spi_getProperties() {
    return spi_props;
  }
  
  /**
   * Both factories are already set on the delegate by the time this can be called, since
   * construction fails otherwise.
   */
  public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> options) {
    return delegate.newStep(runtime,step,monitor,options);
  }
  
  public String toString() {
    return delegate.toString();
  }
  
  public int hashCode() {
    return delegate.hashCode();
  }
  
  public boolean equals(Object o) {
    return delegate.equals(o);
  }
}
