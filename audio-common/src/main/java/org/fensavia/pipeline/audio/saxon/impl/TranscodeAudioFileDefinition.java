/*
 * Registers pf:transcode-audio-file as a Saxon extension function. A call turns both string
 * arguments into Files and takes the target type from the output file name. It gets an encoder for
 * that type from the injected AudioServices and decodes the input through the same services. It
 * then creates the output's parent directories, encodes, and returns the output URI.
 * setAudioServices has to run before the function is first called, because the call reads the
 * field each time. Decoding failures with UnsupportedAudioFileException carry the code AUDIO001,
 * while any other failure becomes a plain XPathException.
 */
package org.fensavia.pipeline.audio.saxon.impl;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.SequenceType;

import org.fensavia.common.xpath.saxon.ExtensionFunctionProvider;
import org.fensavia.pipeline.audio.AudioEncoder;
import org.fensavia.pipeline.audio.AudioServices;
import org.fensavia.pipeline.audio.AudioUtils;

/**
 * pf:transcode-audio-file($href as xs:string, $new-href as xs:string) as xs:anyURI: decodes the
 * audio file at $href and writes it to $new-href, in the file type that the extension of
 * $new-href tells (e.g. mp3, wav); returns the URI of the new file. Error pe:AUDIO001 if no
 * decoder takes the file.
 */
public class TranscodeAudioFileDefinition implements ExtensionFunctionProvider {

	/**
	 * Read from the enclosing instance on each call, not when the definition is built.
	 */
	private AudioServices audioServices;

	public void setAudioServices(AudioServices audioServices) {
		this.audioServices = audioServices;
	}

	@Override
	public Collection<ExtensionFunctionDefinition> getDefinitions() {
		// A fresh definition each time; it reads audioServices from this provider when the
		// function runs.
		return Collections.singleton(new TranscodeAudioFile());
	}

	@Override
	public Collection<ExtensionFunctionDefinition> getDefinitions(Collection<Object> context) {
		// The context is ignored; the definitions are the same either way.
		return getDefinitions();
	}

	public class TranscodeAudioFile extends ExtensionFunctionDefinition {

		@Override
		public StructuredQName getFunctionQName() {
			return new StructuredQName("pf", "http://www.fensavia.org/ns/pipeline/functions", "transcode-audio-file");
		}

		@Override
		public SequenceType[] getArgumentTypes() {
			return new SequenceType[]{SequenceType.SINGLE_STRING, SequenceType.SINGLE_STRING};
		}

		@Override
		public SequenceType getResultType(SequenceType[] args) {
			return SequenceType.makeSequenceType(BuiltInAtomicType.ANY_URI, StaticProperty.EXACTLY_ONE);
		}

		@Override
		public boolean hasSideEffects() {
			// Marked with side effects because each call writes a file, so the optimizer will not
			// move or drop calls whose result seems unused.
			return true;
		}

		@Override
		public ExtensionFunctionCall makeCallExpression() {
			return new ExtensionFunctionCall() {
				@Override
				public Sequence<?> call(XPathContext context, Sequence[] args) throws XPathException {
					// File(URI) accepts only an absolute, hierarchical file: URI; anything else
					// throws IllegalArgumentException here, outside the try below.
					File input = new File(URI.create(args[0].head().getStringValue()));
					File output = new File(URI.create(args[1].head().getStringValue()));
					// Null when the extension names no known type; a name such as out.mp3 yields
					// the MP3 type.
					AudioFileFormat.Type type = AudioUtils.getFileType(output.getName());
					// An unknown type skips the lookup, so both an unknown extension and an
					// unsupported type end in the same error.
					AudioEncoder encoder = type == null ? null : audioServices.newEncoder(type, Map.of()).orElse(null);
					if (encoder == null)
						throw new XPathException("No encoder for the audio file " + output);
					// Decoding happens in the resource clause before mkdirs, so an undecodable
					// input leaves no new directories behind; the stream is closed once encoding
					// ends.
					try (AudioInputStream audio = audioServices.decode(input, Map.of())) {
						output.getParentFile().mkdirs();
						encoder.encode(audio, type, output);
					} catch (UnsupportedAudioFileException e) {
						// Error code AUDIO001 is set from AudioErrors so callers can tell an
						// undecodable input from other failures.
						XPathException x = new XPathException(e.getMessage(), e);
						x.setErrorCodeQName(new StructuredQName(AudioErrors.ERR_AUDIO_001.getPrefix(),
						                                        AudioErrors.ERR_AUDIO_001.getNamespaceURI(),
						                                        AudioErrors.ERR_AUDIO_001.getLocalPart()));
						throw x;
					} catch (Throwable e) {
						throw new XPathException("Can not transcode " + input + ": " + e.getMessage(), e);
					}
					return new AnyURIValue(output.toURI().toString());
				}
			};
		}
	}
}
