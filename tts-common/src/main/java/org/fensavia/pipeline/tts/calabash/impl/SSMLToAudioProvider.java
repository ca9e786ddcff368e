package org.fensavia.pipeline.tts.calabash.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.io.WritablePipe;
import com.xmlcalabash.library.DefaultStep;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.pipeline.audio.AudioServices;
import org.fensavia.pipeline.audio.AudioUtils;
import org.fensavia.pipeline.tts.TTSEngine;
import org.fensavia.pipeline.tts.TTSService;

/**
 * {@code px:ssml-to-audio}: speaks the sentences ({@code s} elements with an id) of SSML documents,
 * one audio file per document, with the first speech service that can be used. The result is a
 * {@code d:audio-clips}: for each sentence a {@code d:clip} with @textref (the base URI of its
 * document with its id), @src, @clipBegin and @clipEnd (seconds); the output {@code fileset} lists
 * the audio files.
 */
public class SSMLToAudioProvider implements XProcStepProvider {

	static final String SSML = "http://www.w3.org/2001/10/synthesis", D = "http://www.fensavia.org/ns/pipeline/data";

	public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
		return new Step(runtime, step);
	}

	/** The engine of the first speech service that can be used; else an error with the reason of each. */
	static TTSEngine engine(Map<String,String> settings) {
		StringBuilder reasons = new StringBuilder();
		for (TTSService s : ServiceLoader.load(TTSService.class))
			try {
				return s.newEngine(settings);
			} catch (Throwable e) {
				reasons.append(reasons.length() > 0 ? "; " : "").append(e.getMessage());
			}
		throw new RuntimeException("No speech engine can be used: " + (reasons.length() > 0 ? reasons : "no speech service"));
	}

	static class Step extends DefaultStep implements XProcStep {
		private ReadablePipe source;
		private WritablePipe result, fileset;

		Step(XProcRuntime runtime, XAtomicStep step) {
			super(runtime, step);
		}

		public void setInput(String port, ReadablePipe pipe) {
			source = pipe;
		}

		public void setOutput(String port, WritablePipe pipe) {
			if ("result".equals(port))
				result = pipe;
			else
				fileset = pipe;
		}

		public void reset() {
			source.resetReader();
			result.resetWriter();
			fileset.resetWriter();
		}

		public void run() throws SaxonApiException {
			super.run();
			URI outputDir = URI.create(getOption(new QName("output-dir")).getString());
			AudioFileFormat.Type type = "audio/x-wav".equals(getOption(new QName("audio-file-type"), "audio/mpeg"))
				? AudioFileFormat.Type.WAVE : AudioUtils.MP3;
			TreeWriter clips = new TreeWriter(runtime), files = new TreeWriter(runtime);
			clips.startDocument(step.getNode().getBaseURI());
			clips.addStartElement(new QName("d", D, "audio-clips"));
			clips.startContent();
			files.startDocument(step.getNode().getBaseURI());
			files.addStartElement(new QName("d", D, "fileset"));
			files.addAttribute(new QName("xml", "http://www.w3.org/XML/1998/namespace", "base"), outputDir.toString());
			files.startContent();
			try {
				TTSEngine engine = null;
				AudioServices audio = ServiceLoader.load(AudioServices.class).iterator().next();
				File tmp = Files.createTempDirectory("tts").toFile();
				tmp.deleteOnExit();
				Set<String> names = new HashSet<>();
				while (source.moreDocuments()) {
					XdmNode doc = source.read();
					List<XdmNode> sentences = doc.select(net.sf.saxon.s9api.streams.Steps.descendant(SSML, "s")
						.where(net.sf.saxon.s9api.streams.Predicates.hasAttribute("id"))).asList();
					if (sentences.isEmpty())
						continue;
					if (engine == null)
						engine = engine(TTSService.settings());
					String name = doc.getBaseURI().getPath().replaceAll("^.*/|\\.[^.]*$", "");
					for (int i = 2; !names.add(name); i++)
						name = name.replaceAll("-\\d+$", "") + "-" + i;
					name += "." + type.getExtension();
					URI src = outputDir.resolve(name);
					ByteArrayOutputStream pcm = new ByteArrayOutputStream();
					AudioFormat format = null;
					List<String[]> timing = new ArrayList<>();
					for (XdmNode n : sentences) {
						AudioInputStream a = engine.speak(ssml(n), lang(n), voice(n));
						if (format == null)
							format = a.getFormat();
						else if (!format.matches(a.getFormat()))
							a = AudioSystem.getAudioInputStream(format, a);
						double begin = seconds(pcm.size(), format);
						a.transferTo(pcm);
						timing.add(new String[]{doc.getBaseURI() + "#" + n.getAttributeValue(new QName("id")),
						                        String.format(java.util.Locale.ROOT, "%.3f", begin), String.format(java.util.Locale.ROOT, "%.3f", seconds(pcm.size(), format))});
					}
					File file = new File(tmp, name);
					file.deleteOnExit();
					audio.newEncoder(type, new HashMap<>()).orElseThrow(() -> new RuntimeException("No audio encoder for " + type))
					     .encode(new AudioInputStream(new ByteArrayInputStream(pcm.toByteArray()), format, pcm.size() / format.getFrameSize()), type, file);
					for (String[] t : timing) {
						clips.addStartElement(new QName("d", D, "clip"));
						clips.addAttribute(new QName("textref"), t[0]);
						clips.addAttribute(new QName("src"), src.toString());
						clips.addAttribute(new QName("clipBegin"), t[1]);
						clips.addAttribute(new QName("clipEnd"), t[2]);
						clips.startContent();
						clips.addEndElement();
					}
					files.addStartElement(new QName("d", D, "file"));
					files.addAttribute(new QName("href"), name);
					files.addAttribute(new QName("original-href"), file.toURI().toString());
					files.addAttribute(new QName("media-type"), type == AudioUtils.MP3 ? "audio/mpeg" : "audio/x-wav");
					files.startContent();
					files.addEndElement();
				}
			} catch (XProcException e) {
				throw e;
			} catch (Throwable e) {
				throw new XProcException(step.getNode(), e.getMessage() != null ? e.getMessage() : e.toString(), e);
			}
			clips.addEndElement();
			clips.endDocument();
			files.addEndElement();
			files.endDocument();
			result.write(clips.getResult());
			fileset.write(files.getResult());
		}

		static double seconds(long bytes, AudioFormat format) {
			return bytes / format.getFrameSize() / (double)format.getFrameRate();
		}

		/** The sentence as a SSML speak element. */
		String ssml(XdmNode s) throws SaxonApiException {
			Serializer ser = runtime.getProcessor().newSerializer();
			ser.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
			StringBuilder b = new StringBuilder("<speak xmlns=\"" + SSML + "\" version=\"1.0\" xml:lang=\"" + lang(s) + "\">");
			for (XdmItem c : s.select(net.sf.saxon.s9api.streams.Steps.child()).asList())
				b.append(ser.serializeNodeToString((XdmNode)c));
			return b.append("</speak>").toString();
		}

		static String lang(XdmNode n) {
			String l = inherited(n, null, new QName("xml", "http://www.w3.org/XML/1998/namespace", "lang"));
			return l == null || l.isEmpty() ? "en" : l;
		}

		static String voice(XdmNode n) {
			return inherited(n, new QName(SSML, "voice"), new QName("name"));
		}

		/** The attribute of the nearest ancestor-or-self element (named element, if not null) that has it. */
		static String inherited(XdmNode n, QName element, QName attribute) {
			for (; n != null; n = n.getParent())
				if (n.getNodeKind() == net.sf.saxon.s9api.XdmNodeKind.ELEMENT && n.getAttributeValue(attribute) != null
				    && (element == null || element.equals(n.getNodeName())))
					return n.getAttributeValue(attribute);
			return null;
		}
	}
}
