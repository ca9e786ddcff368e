/*
 * Makes the OBFL-to-PEF step available to a service loader after wiring seven services into the
 * wrapped OBFLToPEFStep.Provider: a formatter engine factory, a formatter factory, an OBFL parser
 * factory, a text border factory, a braille translator registry, a
 * TemporaryBrailleTranslatorProvider and a PEF table registry. Each is looked up with
 * ServiceLoader in its own block, in that order, and exactly one of each is handed to a bind
 * method. Only when all seven are bound does the constructor call connectDotifyServices; a missing
 * one throws and stops construction. Afterwards newStep and the identity methods forward to the
 * provider.
 */
package org.fensavia.pipeline.braille.dotify.calabash.impl;

import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;

import java.util.HashMap;
import java.util.Map;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.dotify.api.engine.FormatterEngineFactoryService;
import org.fensavia.dotify.api.formatter.FormatterFactory;
import org.fensavia.dotify.api.obfl.ObflParserFactoryService;
import org.fensavia.dotify.api.translator.TextBorderFactoryService;
import org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry;
import org.fensavia.pipeline.braille.pef.TableRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OBFLToPEFStep_Provider_SPI implements ServiceWithProperties,XProcStepProvider {
  private static final Logger spi_log =
    LoggerFactory.getLogger(OBFLToPEFStep_Provider_SPI.class);
  /**
   * Holds the two registration properties; built once in the constructor and returned as is by
   * spi_getProperties.
   */
  private final Map spi_props;
  private boolean spi_deactivated = false;
  /**
   * Receives every bind call below and then connectDotifyServices, so it is fully wired before any
   * newStep call can reach it.
   */
  private final OBFLToPEFStep.Provider delegate = new OBFLToPEFStep.Provider();

  public OBFLToPEFStep_Provider_SPI() {
    spi_log.trace("Creating OBFLToPEFStep.Provider");
    spi_props = new HashMap();
    spi_props.put("component.name","pxi:obfl-to-pef");
    // Type in {namespace}local-name form whose local name matches the component name above;
    // spi_getProperties returns both entries.
    spi_props.put("type","{http://www.fensavia.org/ns/pipeline/xproc/internal}obfl-to-pef");
    {
      // Each binding block repeats one pattern with its own min, max and count, so changing the
      // rule for one service means editing only its block.
      spi_log.trace("Binding org.fensavia.dotify.api.engine.FormatterEngineFactoryService services...");
      // With min 1 and max 1, binding succeeds at the first good candidate: count becomes 1,
      // equals max, and the loop breaks, so later candidates are never looked at.
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        // The loader yields untyped objects, so each is cast to the expected service type inside
        // the inner try.
        for (Object o: ServiceLoader.load(FormatterEngineFactoryService.class)) {
          // Errors from casting or binding a single candidate are logged and skipped; that
          // candidate does not count, and the loop tries the next one.
          try {
            FormatterEngineFactoryService service = (FormatterEngineFactoryService)o;
            delegate.bindFormatterEngineFactoryService(service);
            // The log entry records the implementing class and identity hash, which tells apart
            // instances bound by different wrappers.
            spi_log.trace("Bound org.fensavia.dotify.api.engine.FormatterEngineFactoryService service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.dotify.api.engine.FormatterEngineFactoryService service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.dotify.api.engine.FormatterEngineFactoryService services", e);
      }
      // A count below min means no usable engine factory; throwing here stops the constructor
      // before any later block or connectDotifyServices runs.
      if (count < min) {
        spi_log.warn("No org.fensavia.dotify.api.engine.FormatterEngineFactoryService found");
        throw new RuntimeException("No org.fensavia.dotify.api.engine.FormatterEngineFactoryService found");
      } else {
        // On success count is always 1 here, given max 1.
        spi_log.trace("Bound " + count + " org.fensavia.dotify.api.engine.FormatterEngineFactoryService services.");
      }
    }
    {
      // The formatter factory is bound next, and is only looked up once the engine factory block
      // has succeeded.
      spi_log.trace("Binding org.fensavia.dotify.api.formatter.FormatterFactory services...");
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        for (Object o: ServiceLoader.load(FormatterFactory.class)) {
          try {
            FormatterFactory service = (FormatterFactory)o;
            delegate.bindFormatterFactory(service);
            spi_log.trace("Bound org.fensavia.dotify.api.formatter.FormatterFactory service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.dotify.api.formatter.FormatterFactory service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.dotify.api.formatter.FormatterFactory services", e);
      }
      if (count < min) {
        spi_log.warn("No org.fensavia.dotify.api.formatter.FormatterFactory found");
        throw new RuntimeException("No org.fensavia.dotify.api.formatter.FormatterFactory found");
      } else {
        spi_log.trace("Bound " + count + " org.fensavia.dotify.api.formatter.FormatterFactory services.");
      }
    }
    {
      // OBFL parser factory lookup, with the same exactly-one rule.
      spi_log.trace("Binding org.fensavia.dotify.api.obfl.ObflParserFactoryService services...");
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        for (Object o: ServiceLoader.load(ObflParserFactoryService.class)) {
          try {
            ObflParserFactoryService service = (ObflParserFactoryService)o;
            delegate.bindObflParserFactoryService(service);
            spi_log.trace("Bound org.fensavia.dotify.api.obfl.ObflParserFactoryService service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.dotify.api.obfl.ObflParserFactoryService service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.dotify.api.obfl.ObflParserFactoryService services", e);
      }
      if (count < min) {
        spi_log.warn("No org.fensavia.dotify.api.obfl.ObflParserFactoryService found");
        throw new RuntimeException("No org.fensavia.dotify.api.obfl.ObflParserFactoryService found");
      } else {
        spi_log.trace("Bound " + count + " org.fensavia.dotify.api.obfl.ObflParserFactoryService services.");
      }
    }
    {
      // Text border factory lookup; a missing one fails construction just like the earlier blocks.
      spi_log.trace("Binding org.fensavia.dotify.api.translator.TextBorderFactoryService services...");
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        for (Object o: ServiceLoader.load(TextBorderFactoryService.class)) {
          try {
            TextBorderFactoryService service = (TextBorderFactoryService)o;
            delegate.bindTextBorderFactoryService(service);
            spi_log.trace("Bound org.fensavia.dotify.api.translator.TextBorderFactoryService service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.dotify.api.translator.TextBorderFactoryService service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.dotify.api.translator.TextBorderFactoryService services", e);
      }
      if (count < min) {
        spi_log.warn("No org.fensavia.dotify.api.translator.TextBorderFactoryService found");
        throw new RuntimeException("No org.fensavia.dotify.api.translator.TextBorderFactoryService found");
      } else {
        spi_log.trace("Bound " + count + " org.fensavia.dotify.api.translator.TextBorderFactoryService services.");
      }
    }
    {
      // The braille translator registry is bound with the same rule; it comes from the pipeline
      // packages rather than the Dotify API.
      spi_log.trace("Binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services...");
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        for (Object o: ServiceLoader.load(BrailleTranslatorRegistry.class)) {
          try {
            BrailleTranslatorRegistry service = (BrailleTranslatorRegistry)o;
            delegate.bindBrailleTranslatorRegistry(service);
            spi_log.trace("Bound org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services", e);
      }
      if (count < min) {
        spi_log.warn("No org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry found");
        throw new RuntimeException("No org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry found");
      } else {
        spi_log.trace("Bound " + count + " org.fensavia.pipeline.braille.common.BrailleTranslatorRegistry services.");
      }
    }
    {
      // The TemporaryBrailleTranslatorProvider type lives in this same package, yet is still
      // obtained through ServiceLoader rather than constructed directly.
      spi_log.trace("Binding org.fensavia.pipeline.braille.dotify.calabash.impl.TemporaryBrailleTranslatorProvider services...");
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        for (Object o: ServiceLoader.load(TemporaryBrailleTranslatorProvider.class)) {
          try {
            TemporaryBrailleTranslatorProvider service = (TemporaryBrailleTranslatorProvider)o;
            delegate.bindTemporaryBrailleTranslatorProvider(service);
            spi_log.trace("Bound org.fensavia.pipeline.braille.dotify.calabash.impl.TemporaryBrailleTranslatorProvider service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.braille.dotify.calabash.impl.TemporaryBrailleTranslatorProvider service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.pipeline.braille.dotify.calabash.impl.TemporaryBrailleTranslatorProvider services", e);
      }
      if (count < min) {
        spi_log.warn("No org.fensavia.pipeline.braille.dotify.calabash.impl.TemporaryBrailleTranslatorProvider found");
        throw new RuntimeException("No org.fensavia.pipeline.braille.dotify.calabash.impl.TemporaryBrailleTranslatorProvider found");
      } else {
        spi_log.trace("Bound " + count + " org.fensavia.pipeline.braille.dotify.calabash.impl.TemporaryBrailleTranslatorProvider services.");
      }
    }
    {
      // The PEF table registry is the last binding; if it succeeds, all seven counts are 1.
      spi_log.trace("Binding org.fensavia.pipeline.braille.pef.TableRegistry services...");
      int min = 1;
      int max = 1;
      int count = 0;
      try {
        for (Object o: ServiceLoader.load(TableRegistry.class)) {
          try {
            TableRegistry service = (TableRegistry)o;
            delegate.bindTableRegistry(service);
            spi_log.trace("Bound org.fensavia.pipeline.braille.pef.TableRegistry service: " + service.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(service)));
            count++;
            if (max > 0 && count == max)
              break;
          } catch (Throwable e) {
            spi_log.error("Error while binding org.fensavia.pipeline.braille.pef.TableRegistry service", e);
          }
        }
      } catch (Throwable e) {
        spi_log.error("Error while binding org.fensavia.pipeline.braille.pef.TableRegistry services", e);
      }
      if (count < min) {
        spi_log.warn("No org.fensavia.pipeline.braille.pef.TableRegistry found");
        throw new RuntimeException("No org.fensavia.pipeline.braille.pef.TableRegistry found");
      } else {
        spi_log.trace("Bound " + count + " org.fensavia.pipeline.braille.pef.TableRegistry services.");
      }
    }
    spi_log.trace("Activating OBFLToPEFStep.Provider");
    // Runs only after every block above bound its service, since any failure threw earlier; moving
    // this call above a block would connect the provider with that service still unbound.
    delegate.connectDotifyServices();
  }
  
  public void spi_deactivate() {
  }
  
  public Map spi_getProperties() {
    return spi_props;
  }
  
  /**
   * Creates steps through the delegate, which the constructor has bound and connected; a wrapper
   * whose construction failed never exists to be called.
   */
  public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> options) {
    return delegate.newStep(runtime,step,monitor,options);
  }
  
  /**
   * toString shows the delegate's text, so logs name the wrapped provider rather than this
   * wrapper.
   */
  public String toString() {
    return delegate.toString();
  }
  
  /**
   * The hash code comes from the delegate, so two wrappers hash equal exactly when their
   * delegates' hash codes are equal.
   */
  public int hashCode() {
    return delegate.hashCode();
  }
  
  public boolean equals(Object o) {
    return delegate.equals(o);
  }
}
