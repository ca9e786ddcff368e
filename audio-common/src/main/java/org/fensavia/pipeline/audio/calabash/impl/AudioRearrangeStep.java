package org.fensavia.pipeline.audio.calabash.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.runtime.XAtomicStep;
import com.xmlcalabash.util.TreeWriter;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;

import org.fensavia.common.xproc.XProcMonitor;
import org.fensavia.common.xproc.calabash.XProcStep;
import org.fensavia.common.xproc.calabash.SourceResultStep;
import org.fensavia.common.xproc.calabash.XProcStepProvider;
import org.fensavia.pipeline.audio.AudioClip;
import org.fensavia.pipeline.audio.AudioEncoder;
import org.fensavia.pipeline.audio.AudioServices;
import org.fensavia.pipeline.audio.AudioUtils;
import org.fensavia.pipeline.audio.saxon.impl.AudioErrors;

/**
 * px:audio-rearrange: cuts clips out of audio files and joins them into new files.
 *
 * <p>Input (port source): a d:audio-clips document; each d:audio-file child (@href: the new file,
 * whose extension tells its type) lists its d:clip children in order (@src: the audio file,
 * @clipBegin (default 0) and @clipEnd (default: end of file) as seconds or SMIL clock values).
 * Relative URIs resolve against the element's base URI.</p>
 *
 * <p>Output (port result): a d:audio-clips document with one empty d:audio-file per new file:
 * @href (absolute URI) and @duration (seconds).</p>
 */
public class AudioRearrangeStep extends SourceResultStep {

	private static final String D = "http://www.fensavia.org/ns/pipeline/data";
	private static final QName D_AUDIO_CLIPS = new QName("d", D, "audio-clips");
	private static final QName D_AUDIO_FILE = new QName("d", D, "audio-file");
	private static final QName D_CLIP = new QName("d", D, "clip");
	private static final QName HREF = new QName("href");
	private static final QName SRC = new QName("src");
	private static final QName CLIP_BEGIN = new QName("clipBegin");
	private static final QName CLIP_END = new QName("clipEnd");
	private static final QName DURATION = new QName("duration");

	private final AudioServices audioServices;

	/* the source file that is open, and the frame its stream is at */
	private File openFile = null;
	private AudioInputStream openStream = null;
	private long openPosition = 0;

	private AudioRearrangeStep(XProcRuntime runtime, XAtomicStep step, AudioServices audioServices) {
		super(runtime, step);
		this.audioServices = audioServices;
	}

	@Override
	public void run() throws SaxonApiException {
		super.run();
		XdmNode doc = source.read();
		TreeWriter tree = new TreeWriter(runtime);
		tree.startDocument(doc.getBaseURI());
		tree.addStartElement(D_AUDIO_CLIPS);
		tree.startContent();
		try {
			for (XdmNode file : children(children(doc, D_AUDIO_CLIPS).get(0), D_AUDIO_FILE)) {
				File output = new File(file.getBaseURI().resolve(file.getAttributeValue(HREF)));
				List<AudioClip> clips = new ArrayList<>();
				for (XdmNode clip : children(file, D_CLIP))
					clips.add(new AudioClip(new File(clip.getBaseURI().resolve(clip.getAttributeValue(SRC))),
					                        parseClockValue(clip.getAttributeValue(CLIP_BEGIN), Duration.ZERO),
					                        parseClockValue(clip.getAttributeValue(CLIP_END), null)));
				AudioClip written = join(clips, output);
				tree.addStartElement(D_AUDIO_FILE);
				tree.addAttribute(HREF, output.toURI().toString());
				tree.addAttribute(DURATION, seconds(written.clipEnd));
				tree.startContent();
				tree.addEndElement();
			}
		} catch (UnsupportedAudioFileException e) {
			throw new XProcException(new QName(AudioErrors.ERR_AUDIO_001.getPrefix(),
			                                   AudioErrors.ERR_AUDIO_001.getNamespaceURI(),
			                                   AudioErrors.ERR_AUDIO_001.getLocalPart()),
			                         null, e, e.getMessage());
		} catch (XProcException e) {
			throw e;
		} catch (Throwable e) {
			throw new XProcException(step.getNode(), "Can not rearrange the audio: " + e.getMessage(), e);
		} finally {
			closeOpenFile();
		}
		tree.addEndElement();
		tree.endDocument();
		result.write(tree.getResult());
	}

	/**
	 * Writes the clips, one after the other, to the output file, in the PCM format of the first
	 * clip (the others are converted to it). Returns the new file as a clip from 0 to its end.
	 */
	private AudioClip join(List<AudioClip> clips, File output) throws Throwable {
		if (clips.isEmpty())
			throw new IllegalArgumentException("No clips for " + output);
		AudioFileFormat.Type type = AudioUtils.getFileType(output.getName());
		AudioEncoder encoder = type == null ? null : audioServices.newEncoder(type, Map.of()).orElse(null);
		if (encoder == null)
			throw new IllegalArgumentException("No encoder for the audio file " + output);
		AudioInputStream first = open(clips.get(0));
		AudioFormat format = first.getFormat();
		Enumeration<InputStream> streams = new Enumeration<InputStream>() {
			int next = 0;
			public boolean hasMoreElements() {
				return next < clips.size();
			}
			public InputStream nextElement() {
				if (next++ == 0)
					return first;
				try {
					AudioInputStream clip = open(clips.get(next - 1));
					return clip.getFormat().matches(format) ? clip : AudioSystem.getAudioInputStream(format, clip);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		output.getParentFile().mkdirs();
		try {
			return encoder.encode(new AudioInputStream(new SequenceInputStream(streams), format, AudioSystem.NOT_SPECIFIED),
			                      type, output);
		} catch (RuntimeException e) {
			throw e.getCause() instanceof UnsupportedAudioFileException ? e.getCause() : e;
		}
	}

	/**
	 * A stream of the clip. Goes on in the stream of the file that is open if the clip is in that
	 * file and does not begin before the stream's position; opens the file anew otherwise.
	 */
	private AudioInputStream open(AudioClip clip) throws UnsupportedAudioFileException, IOException {
		AudioFormat format = openStream == null ? null : openStream.getFormat();
		if (!clip.file.equals(openFile) || AudioUtils.getFrameCount(format, clip.clipBegin) < openPosition) {
			closeOpenFile();
			openStream = audioServices.decode(clip.file, Map.of());
			openFile = clip.file;
			openPosition = 0;
			format = openStream.getFormat();
		}
		AudioInputStream s = AudioUtils.cut(openStream, openPosition, clip.clipBegin, clip.clipEnd);
		// the stream is at the clip's end once the clip has been read
		openPosition = clip.clipEnd == null ? Long.MAX_VALUE : AudioUtils.getFrameCount(format, clip.clipEnd);
		return s;
	}

	private void closeOpenFile() {
		if (openStream != null)
			try {
				openStream.close();
			} catch (IOException e) {
			}
		openStream = null;
		openFile = null;
	}

	private static List<XdmNode> children(XdmNode node, QName name) {
		List<XdmNode> list = new ArrayList<>();
		for (XdmNode child : node.children())
			if (child.getNodeKind() == XdmNodeKind.ELEMENT && name.equals(child.getNodeName()))
				list.add(child);
		return list;
	}

	private static final Pattern CLOCK_VALUE
		= Pattern.compile("\\s*(?:npt=)?(?:(?:(\\d+):)?(\\d+):)?(\\d+(?:\\.\\d*)?|\\.\\d+)(h|min|s|ms)?\\s*");

	/**
	 * Seconds, a SMIL clock value (full: h:mm:ss.fff, partial: mm:ss.fff, or a time count with h,
	 * min, s or ms), or an npt= value.
	 */
	static Duration parseClockValue(String value, Duration defaultValue) {
		if (value == null)
			return defaultValue;
		Matcher m = CLOCK_VALUE.matcher(value);
		if (!m.matches())
			throw new IllegalArgumentException("Not a clock value: " + value);
		BigDecimal s = new BigDecimal(m.group(3));
		if (m.group(4) != null)
			s = s.multiply(new BigDecimal(m.group(4).equals("h") ? "3600" :
			                              m.group(4).equals("min") ? "60" :
			                              m.group(4).equals("s") ? "1" : "0.001"));
		if (m.group(2) != null)
			s = s.add(new BigDecimal(m.group(2)).multiply(new BigDecimal(60)));
		if (m.group(1) != null)
			s = s.add(new BigDecimal(m.group(1)).multiply(new BigDecimal(3600)));
		return Duration.ofNanos(s.movePointRight(9).longValue());
	}

	private static String seconds(Duration d) {
		return BigDecimal.valueOf(d.toNanos(), 9).setScale(3, RoundingMode.HALF_UP).toPlainString();
	}

	public static class Provider implements XProcStepProvider {

		private AudioServices audioServices;

		public void setAudioServices(AudioServices audioServices) {
			this.audioServices = audioServices;
		}

		@Override
		public XProcStep newStep(XProcRuntime runtime, XAtomicStep step, XProcMonitor monitor, Map<String,String> properties) {
			return new AudioRearrangeStep(runtime, step, audioServices);
		}
	}
}
