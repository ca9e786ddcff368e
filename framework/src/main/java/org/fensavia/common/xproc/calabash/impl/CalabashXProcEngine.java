/*
 * Gathers, once in the constructor, what modules contribute: the first URIResolver, step providers
 * keyed by their type property, XPath function definitions and configuration files. Each run
 * builds a fresh XML Calabash runtime from these, loads the pipeline, replaces the given input
 * ports, passes the options and runs it. It then drains every output port and closes the runtime,
 * whether the run ended well or not. Failures become XProcErrorException, carrying a Clark-name
 * error code where one is found and the most useful message in the cause chain.
 */
package org.fensavia.common.xproc.calabash.impl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import com.xmlcalabash.core.XProcConfiguration;
import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcMessageListener;
import com.xmlcalabash.core.XProcRunnable;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.model.RuntimeValue;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.runtime.XPipeline;
import com.xmlcalabash.util.Input;

import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.trans.XPathException;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.spi.ServiceWithProperties;
import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.fensavia.common.xproc.XProcEngine;
import org.fensavia.common.xproc.XProcErrorException;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.ConfigurationFileProvider;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXParseException;

/**
 * Runs pipelines on XML Calabash with what the modules add: their Java steps (each
 * {@link XProcStepProvider} by its {@code type} property), their XPath functions, their
 * configuration files, and the program's URI resolver.
 */
public class CalabashXProcEngine implements XProcEngine {

	private static final Logger logger = LoggerFactory.getLogger(CalabashXProcEngine.class);

	/**
	 * Both maps are keyed by step type as a Clark name. One key gives both the provider and the
	 * properties it receives for each new step.
	 */
	private final Map<String,XProcStepProvider> stepProviders = new HashMap<>();
	private final Map<String,Map<String,String>> stepProperties = new HashMap<>();
	private final List<ExtensionFunctionDefinition> functions = new ArrayList<>();
	private final List<ConfigurationFileProvider> configFiles = new ArrayList<>();
	private URIResolver uriResolver;
	/**
	 * A single monitor is shared by the steps of every run.
	 */
	private final XProcMonitor monitor = new XProcMonitor() {};

	public CalabashXProcEngine() {
		// Only the first resolver found is kept.
		for (URIResolver r : each(URIResolver.class)) {
			uriResolver = r;
			break;
		}
		// A provider without a type property, including one that carries no properties, cannot be
		// matched to a step and is skipped. Keys and values become strings, so a null value
		// becomes "null". A later provider with the same type replaces an earlier one.
		for (XProcStepProvider p : each(XProcStepProvider.class)) {
			Map<String,String> props = new HashMap<>();
			if (p instanceof ServiceWithProperties)
				for (Object e : ((ServiceWithProperties)p).spi_getProperties().entrySet())
					props.put(String.valueOf(((Map.Entry)e).getKey()), String.valueOf(((Map.Entry)e).getValue()));
			String type = props.get("type");
			if (type != null) {
				stepProviders.put(type, p);
				stepProperties.put(type, props);
			}
		}
		for (ExtensionFunctionProvider p : each(ExtensionFunctionProvider.class))
			functions.addAll(p.getDefinitions(null));
		// Definitions offered directly as services are added after those from providers.
		for (ExtensionFunctionDefinition f : each(ExtensionFunctionDefinition.class))
			functions.add(f);
		for (ConfigurationFileProvider c : each(ConfigurationFileProvider.class))
			configFiles.add(c);
	}

	/** The services that can be created; one that fails is logged and left out. */
	private static <S> List<S> each(Class<S> service) {
		// The name is taken before the instance is created, so a failing service is logged and
		// iteration moves on to the next one.
		List<S> list = new ArrayList<>();
		for (Iterator<S> i = ServiceLoader.load(service).iterator(); i.hasNext();) {
			try {
				list.add(i.next());
			} catch (Throwable e) {
				logger.error("Error while binding " + service.getName() + " service", e);
			}
		}
		return list;
	}

	/** The step types that modules implement in Java, as {namespace}local-name. */
	public Iterable<String> getStepTypes() {
		return stepProviders.keySet();
	}

	private XProcRuntime newRuntime() throws SaxonApiException {
		// The two overrides make the module step types available and send their creation to the
		// matching provider. Every other type falls back to Calabash's own steps.
		XProcConfiguration config = new XProcConfiguration("he", false) {
			@Override
			public boolean isStepAvailable(QName type) {
				return stepProviders.containsKey(type.getClarkName()) || super.isStepAvailable(type);
			}
			@Override
			public com.xmlcalabash.core.XProcStep newStep(XProcRuntime runtime, XAtomicStep step) {
				String type = step.getType().getClarkName();
				XProcStepProvider p = stepProviders.get(type);
				if (p != null)
					return p.newStep(runtime, step, monitor, stepProperties.get(type));
				return super.newStep(runtime, step);
			}
		};
		Processor processor = config.getProcessor();
		// Each file is parsed with its toString as system id. A file that fails is logged and
		// skipped, and the rest still load.
		for (ConfigurationFileProvider c : configFiles)
			try (InputStream in = c.get()) {
				config.parse(processor.newDocumentBuilder().build(new StreamSource(in, c.toString())));
			} catch (Exception e) {
				logger.error("Can not read configuration file " + c, e);
			}
		// Each run has its own processor, so the functions are registered again every time.
		for (ExtensionFunctionDefinition f : functions)
			processor.registerExtensionFunction(f);
		XProcRuntime runtime = new XProcRuntime(config);
		runtime.setMessageListener(new Messages());
		if (uriResolver != null) {
			runtime.setURIResolver(uriResolver);
			// The resolver also resolves entities only when it implements EntityResolver.
			if (uriResolver instanceof EntityResolver)
				runtime.setEntityResolver((EntityResolver)uriResolver);
		}
		return runtime;
	}

	@Override
	public Map<String,List<XdmNode>> run(URL pipeline, Map<String,List<String>> inputs, Map<String,String> options) {
		XProcRuntime runtime = null;
		try {
			// A new runtime per call keeps runs apart; the finally block closes it.
			runtime = newRuntime();
			XPipeline p = runtime.load(new Input(pipeline.toString()));
			for (Map.Entry<String,List<String>> in : inputs.entrySet()) {
				// Clearing first means the given documents replace whatever the port would
				// otherwise get. Each URI is also used as its own base, and ports not in inputs
				// are left alone.
				p.clearInputs(in.getKey());
				for (String uri : in.getValue())
					p.writeTo(in.getKey(), runtime.parse(uri, uri));
			}
			for (Map.Entry<String,String> o : options.entrySet())
				p.passOption(new QName(o.getKey()), new RuntimeValue(o.getValue()));
			p.run();
			Map<String,List<XdmNode>> outputs = new LinkedHashMap<>();
			// Every document on every port is read. The LinkedHashMap keeps the order that
			// getOutputs gives.
			for (String port : p.getOutputs()) {
				List<XdmNode> docs = new ArrayList<>();
				ReadablePipe pipe = p.readFrom(port);
				while (pipe.moreDocuments())
					docs.add(pipe.read());
				outputs.put(port, docs);
			}
			return outputs;
		} catch (XProcException e) {
			// An XProcException carries its code itself; for other failures the cause chain is
			// searched instead.
			QName code = e.getErrorCode();
			throw new XProcErrorException(code == null ? null : code.getClarkName(), message(e), e);
		} catch (SaxonApiException | RuntimeException e) {
			String code = null;
			// The walk stops at the first XPathException that has a code, at the end of the chain,
			// or at a throwable that is its own cause. For example, a RuntimeException wrapping an
			// XPathException with code err:XPTY0004 yields that code's Clark name.
			for (Throwable t = e; t != null && code == null; t = t.getCause() == t ? null : t.getCause())
				if (t instanceof XPathException && ((XPathException)t).getErrorCodeQName() != null)
					code = ((XPathException)t).getErrorCodeQName().getClarkName();
			throw new XProcErrorException(code, message(e), e);
		} finally {
			if (runtime != null)
				runtime.close();
		}
	}

	/**
	 * The messages of a run go to the log; errors at debug level only, since the error that ends
	 * a run reaches the caller.
	 */
	private static class Messages implements XProcMessageListener {
		private static final Logger log = LoggerFactory.getLogger("pipeline");
		public void error(XProcRunnable step, XdmNode node, String message, QName code) {
			log.debug((code == null ? "" : code.getClarkName() + ": ") + message);
		}
		public void error(Throwable e) {
			log.debug(e.toString(), e);
		}
		public void warning(XProcRunnable step, XdmNode node, String message) {
			log.warn(message);
		}
		public void warning(Throwable e) {
			// Only the text of a warning is logged, not its stack.
			log.warn(e.toString());
		}
		public void info(XProcRunnable step, XdmNode node, String message) {
			log.info(message);
		}
		public void fine(XProcRunnable step, XdmNode node, String message) {
			log.debug(message);
		}
		public void finer(XProcRunnable step, XdmNode node, String message) {
			log.trace(message);
		}
		public void finest(XProcRunnable step, XdmNode node, String message) {
			log.trace(message);
		}
	}

	/**
	 * The real cause: a parse error with its file, line and column, else the first message of the
	 * cause chain that is more than the engine's "XProc error err:CODE" of a cause.
	 */
	private static String message(Throwable e) {
		// A SAXParseException anywhere in the chain wins, even after a message has been found.
		// Otherwise the first non-empty message is taken, unless it is only "XProc error err:CODE"
		// on a throwable that has a cause. For example, the chain "XProc error err:XD0011" caused
		// by "file not found" gives "file not found".
		String m = null;
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause())
			if (t instanceof SAXParseException) {
				SAXParseException p = (SAXParseException)t;
				return p.getSystemId() + ", line " + p.getLineNumber() + ", column " + p.getColumnNumber() + ": " + p.getMessage();
			} else if (m == null && t.getMessage() != null && !t.getMessage().isEmpty()
			           && !(t.getCause() != null && t.getMessage().matches("XProc error err:\\w+")))
				m = t.getMessage();
		// When no throwable has a usable message, e.toString() is used.
		return m != null ? m : e.toString();
	}
}
