/*
 * The command line. Every call first makes sure the module registry, the start-time services, the
 * script and datatype registries and the engine exist, then lists the scripts, prints help for
 * one, or runs one. A run turns the --NAME VALUE pairs into input file URIs, checked option values
 * and output files. It checks these against the script's declared ports and options, asks the
 * engine to run the script's XProc, and serializes each output port to its file or to standard
 * output. A bad call exits with 2 and a failed run with 1.
 */
package org.fensavia.pipeline.cli;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.file.URLs;
import org.fensavia.common.spi.CreateOnStart;
import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.xproc.XProcEngine;
import org.fensavia.common.xproc.XProcErrorException;
import org.fensavia.pipeline.datatypes.DatatypeRegistry;
import org.fensavia.pipeline.datatypes.DatatypeService;
import org.fensavia.pipeline.modules.Module;
import org.fensavia.pipeline.modules.ModuleRegistry;
import org.fensavia.pipeline.script.ScriptRegistry;
import org.fensavia.pipeline.script.XProcScript;
import org.fensavia.pipeline.script.XProcScriptService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The start: {@code pipeline2} lists the scripts, {@code pipeline2 help SCRIPT} shows the ports
 * and options of one, and {@code pipeline2 SCRIPT --NAME VALUE ...} runs it.
 */
public class Main {

	private static final Logger logger = LoggerFactory.getLogger(Main.class);

	/** A call that can not be run: exit code 2. */
	static class BadCall extends Exception {
		BadCall(String message) {
			super(message);
		}
	}

	/**
	 * These are set by start and read by every command, so list, help and runScript all need start
	 * to have run first.
	 */
	private static ModuleRegistry modules;
	private static ScriptRegistry scripts;
	private static DatatypeRegistry datatypes;
	private static XProcEngine engine;

	public static void main(String[] args) {
		System.exit(run(args, System.out, System.err));
	}

	/** Runs a command; returns the exit code: 0 done, 1 the run failed, 2 a bad call. */
	public static int run(String[] args, PrintStream out, PrintStream err) {
		try {
			// start runs before the arguments are looked at, so even listing needs every service.
			// If no registry or engine is found, an IllegalStateException is thrown and the exit
			// code is 1.
			start();
			if (args.length == 0)
				list(out);
			else if ("help".equals(args[0])) {
				if (args.length != 2)
					throw new BadCall("usage: pipeline2 help SCRIPT");
				help(script(args[1]), out);
			} else
				return runScript(script(args[0]), args, out, err);
			return 0;
		} catch (BadCall e) {
			err.println("error: " + e.getMessage());
			return 2;
		} catch (RuntimeException e) {
			err.println("error: " + e.getMessage());
			// Only the message is printed; the stack trace goes to the debug log.
			logger.debug("Failed", e);
			return 1;
		}
	}

	/** Creates the registries, the engine and every service that is created on start. */
	static synchronized void start() {
		// The engine is assigned last, so a start that failed part way is tried again on the next
		// call.
		if (engine != null)
			return;
		modules = first(ModuleRegistry.class);
		// Each CreateOnStart service is created only for its side effects, and the instance is
		// dropped here. Since ServiceLoader keeps instances, later loads of the same class get it
		// back. A failure is logged and start goes on.
		for (Iterator<CreateOnStart> i = ServiceLoader.load(CreateOnStart.class).iterator(); i.hasNext();) {
			try {
				i.next();
			} catch (Throwable e) {
				logger.error("Error while creating a service", e);
			}
		}
		// Dependencies are resolved after the start-time services exist and before the script
		// registry is fetched.
		for (Module m : modules)
			m.resolveDependencies();
		scripts = first(ScriptRegistry.class);
		datatypes = first(DatatypeRegistry.class);
		engine = first(XProcEngine.class);
	}

	/**
	 * The first implementation in class path order is used; finding none is an
	 * IllegalStateException.
	 */
	private static <S> S first(Class<S> service) {
		Iterator<S> i = ServiceLoader.load(service).iterator();
		if (!i.hasNext())
			throw new IllegalStateException("No " + service.getName() + " found");
		return i.next();
	}

	private static XProcScriptService script(String id) throws BadCall {
		XProcScriptService s = scripts.getScript(id);
		if (s == null)
			throw new BadCall("unknown script '" + id + "' (run pipeline2 with no arguments for the list)");
		return s;
	}

	static void list(PrintStream out) {
		for (XProcScriptService s : scripts.getScripts())
			out.println(s.getId() + "\t" + s.getVersion() + "\t" + s.getDescription());
	}

	static void help(XProcScriptService s, PrintStream out) {
		XProcScript x = s.getScript();
		out.println(s.getId() + " " + s.getVersion());
		out.println("  " + s.getDescription());
		out.println("Inputs (--PORT FILE):");
		for (XProcScript.Port p : x.inputs)
			out.println("  --" + p.name + (p.optional ? "" : " (required)") + (p.sequence ? " (one or more)" : "")
			            + (p.mediaType.isEmpty() ? "" : " [" + p.mediaType + "]") + ": " + p.documentation);
		out.println("Options (--NAME VALUE):");
		for (XProcScript.Option o : x.options) {
			// An empty type is shown as string, and the default is shown only for an optional
			// option. If the datatype is known, its values are listed, or its description is shown
			// when it has no values.
			String type = o.type.isEmpty() ? "string" : o.type;
			out.println("  --" + o.name + " (" + type + (o.required ? ", required" : ", default " + o.defaultValue) + "): " + o.documentation);
			DatatypeService d = datatypes.getDatatype(o.type);
			if (d != null) {
				if (d.getValues().isEmpty())
					out.println("      " + d.describe());
				for (Map.Entry<String,String> v : d.getValues().entrySet())
					out.println("      " + v.getKey() + (v.getValue() == null ? "" : ": " + v.getValue()));
			}
		}
		out.println("Outputs (written to standard output, or to --PORT FILE):");
		for (XProcScript.Port p : x.outputs)
			out.println("  --" + p.name + (p.mediaType.isEmpty() ? "" : " [" + p.mediaType + "]") + ": " + p.documentation);
	}

	static int runScript(XProcScriptService s, String[] args, PrintStream out, PrintStream err) throws BadCall {
		XProcScript x = s.getScript();
		Map<String,List<String>> inputs = new LinkedHashMap<>();
		Map<String,String> options = new LinkedHashMap<>();
		Map<String,String> outputFiles = new LinkedHashMap<>();
		// Arguments after the script id are read in pairs. A name is tried as an input, then as an
		// option, then as an output. For example, "s --source a.xml --source b.xml --lang en"
		// gives source two file URIs and lang one value.
		for (int i = 1; i < args.length; i += 2) {
			if (!args[i].startsWith("--") || args[i].length() == 2)
				throw new BadCall("expected --NAME VALUE, got '" + args[i] + "'");
			String name = args[i].substring(2);
			if (i + 1 >= args.length)
				throw new BadCall("no value for --" + name);
			String value = args[i + 1];
			if (x.getInput(name) != null) {
				File f = new File(value);
				if (!f.isFile())
					throw new BadCall("no such file for input " + name + ": " + value);
				// An input may be given several times, each time adding a file URI. An option
				// given twice is a bad call, while a repeated output keeps the last file.
				inputs.computeIfAbsent(name, k -> new ArrayList<>()).add(f.getAbsoluteFile().toURI().toString());
			} else if (x.getOption(name) != null) {
				if (options.containsKey(name))
					throw new BadCall("option " + name + " is given twice");
				options.put(name, optionValue(x.getOption(name), value));
			} else if (x.getOutput(name) != null)
				outputFiles.put(name, value);
			else
				throw new BadCall("script " + s.getId() + " has no input or option '" + name + "'");
		}
		// These checks come after all pairs are parsed. Each required input must be present, and a
		// port that does not take a sequence must have at most one document.
		for (XProcScript.Port p : x.inputs) {
			if (!inputs.containsKey(p.name) && !p.optional)
				throw new BadCall("missing required input --" + p.name);
			if (!p.sequence && inputs.containsKey(p.name) && inputs.get(p.name).size() > 1)
				throw new BadCall("input " + p.name + " takes one document");
		}
		for (XProcScript.Option o : x.options)
			if (o.required && !options.containsKey(o.name))
				throw new BadCall("missing required option --" + o.name);
		URL url;
		try {
			// A script file that cannot be found is treated as a bad call.
			url = scriptURL(s);
		} catch (NoSuchFileException e) {
			throw new BadCall("script " + s.getId() + " can not be loaded: " + e.getReason());
		}
		Map<String,List<XdmNode>> results;
		try {
			results = engine.run(url, inputs, options);
		} catch (XProcErrorException e) {
			// The namespace part of the code is stripped, so {ns}XD0011 prints as [XD0011], and
			// runs of whitespace in the message collapse into one space.
			String code = e.getCode() == null ? "" : "[" + e.getCode().replaceAll("^\\{.*\\}", "") + "] ";
			err.println("error: " + s.getId() + " failed: " + code + e.getMessage().trim().replaceAll("\\s+", " "));
			logger.debug("Run failed", e);
			return 1;
		}
		try {
			// Outputs without a file go to out in port order. Parent directories of an output file
			// are created when missing.
			Processor processor = new Processor(false);
			for (Map.Entry<String,List<XdmNode>> r : results.entrySet()) {
				String file = outputFiles.get(r.getKey());
				if (file != null) {
					Path path = Paths.get(file).toAbsolutePath();
					if (path.getParent() != null)
						Files.createDirectories(path.getParent());
					try (OutputStream o = Files.newOutputStream(path)) {
						serialize(processor, r.getValue(), o);
					}
				} else
					serialize(processor, r.getValue(), out);
			}
		} catch (Exception e) {
			// Any failure while writing reports its message and exits with 1.
			err.println("error: can not write the results: " + e.getMessage());
			return 1;
		}
		return 0;
	}

	private static void serialize(Processor processor, List<XdmNode> docs, OutputStream out) throws Exception {
		// Each document gets its own indenting serializer and a trailing newline. The stream is
		// flushed once at the end.
		for (XdmNode d : docs) {
			Serializer ser = processor.newSerializer(out);
			ser.setOutputProperty(Serializer.Property.INDENT, "yes");
			ser.serializeNode(d);
			out.write('\n');
		}
		out.flush();
	}

	/** The value for the engine: a path of a file or directory option becomes an absolute URI. */
	private static String optionValue(XProcScript.Option o, String value) throws BadCall {
		// For example, anyDirURI with "out" becomes the absolute file URI of out with a slash
		// added, and the directory need not exist. "-3" passes as integer but fails as
		// nonNegativeInteger. Any type outside the listed cases must be in the datatype registry,
		// whose validate returns null for an accepted value.
		switch (o.type) {
		case "anyFileURI":
			if (!new File(value).isFile())
				throw new BadCall("no such file for option " + o.name + ": " + value);
			return new File(value).getAbsoluteFile().toURI().toString();
		case "anyDirURI":
			String uri = new File(value).getAbsoluteFile().toURI().toString();
			return uri.endsWith("/") ? uri : uri + "/";
		case "boolean":
			if (!value.equals("true") && !value.equals("false"))
				throw new BadCall("option " + o.name + " takes true or false, not '" + value + "'");
			return value;
		case "integer":
		case "nonNegativeInteger":
			if (!value.matches(o.type.equals("integer") ? "-?[0-9]+" : "[0-9]+"))
				throw new BadCall("option " + o.name + " takes an " + o.type + ", not '" + value + "'");
			return value;
		case "":
		case "string":
		case "anyURI":
			return value;
		default:
			DatatypeService d = datatypes.getDatatype(o.type);
			if (d == null)
				throw new BadCall("option " + o.name + " has an unknown datatype " + o.type);
			String problem = d.validate(value);
			if (problem != null)
				throw new BadCall("option " + o.name + ": " + problem);
			return value;
		}
	}

	/**
	 * The XProc of a script, through the module that holds it, so that a module that checks its
	 * dependencies when its script is asked for does so.
	 */
	private static URL scriptURL(XProcScriptService s) throws NoSuchFileException {
		// The module whose jar root equals that of the script's context is asked for the resource
		// at ".." plus the script's path. If no module matches, the script's own URL is used.
		URL root = URLs.getJarRoot(s.getContext());
		for (Module m : modules)
			if (URLs.getJarRoot(m.getClass()).equals(root))
				return m.getResource(".." + s.getPath());
		return s.getURL();
	}
}
