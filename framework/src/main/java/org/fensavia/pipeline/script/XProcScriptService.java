package org.fensavia.pipeline.script;

import java.net.URL;
import java.util.Map;

import org.fensavia.common.file.URLs;

/**
 * A script: its id, description and version, and its XProc at {@code script.url} in the jar of
 * the class that activates it.
 */
public class XProcScriptService {

	private String id;
	private String description;
	private String version;
	private String path;
	private URL url;
	private Class<?> context;
	private XProcScript script;

	public void activate(Map<?,?> properties, Class<?> context) {
		id = (String)properties.get("script.id");
		description = (String)properties.get("script.description");
		version = (String)properties.get("script.version");
		path = (String)properties.get("script.url");
		url = URLs.getResourceFromJAR(path, context);
		this.context = context;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getVersion() {
		return version;
	}

	/** The path of the XProc in its jar, such as {@code /xml/xproc/zedai-to-html.xpl}. */
	public String getPath() {
		return path;
	}

	public URL getURL() {
		return url;
	}

	/** The class whose jar holds the script. */
	public Class<?> getContext() {
		return context;
	}

	/** The ports and options of the script, read from its XProc. */
	public synchronized XProcScript getScript() {
		if (script == null)
			script = XProcScript.parse(url);
		return script;
	}

	@Override
	public String toString() {
		return id + " " + version;
	}
}
