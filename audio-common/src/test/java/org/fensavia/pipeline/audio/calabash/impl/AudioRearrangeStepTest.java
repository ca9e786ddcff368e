/*
 * Runs px:audio-rearrange and pf:transcode-audio-file end to end through an XProc engine. run
 * writes a small pipeline and a d:audio-clips source into the temporary directory, runs them with
 * the first XProcEngine from the service loader, and returns the root element of the result. The
 * tests check the written files' frame counts, the duration attributes, the error code AUDIO001
 * from both the step and the function, and the clock-value formats the step parses. Inputs come
 * from AudioServicesTest.wav at 16 kHz, so frames divided by 16000 give seconds.
 */
package org.fensavia.pipeline.audio.calabash.impl;

import static org.fensavia.pipeline.audio.AudioServicesTest.wav;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioSystem;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.trans.XPathException;

import org.fensavia.common.spi.ServiceLoader;
import org.fensavia.common.xproc.XProcEngine;
import org.fensavia.common.xproc.XProcErrorException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AudioRearrangeStepTest {

	/**
	 * The error code in Clark notation, as compared below.
	 */
	static final String AUDIO001 = "{http://www.fensavia.org/ns/pipeline/errors}AUDIO001";

	@TempDir
	Path dir;

	/** Runs px:audio-rearrange, then pf:transcode-audio-file. */
	XdmNode run(String clips, String transcodeFrom, String transcodeTo) throws Exception {
		// The library is imported by URL into the written pipeline, so the test pipeline can name
		// px:audio-rearrange.
		URL library = getClass().getResource("/xml/library.xpl");
		// The transcode call sits in an option of p:add-attribute, so its result URI ends up in
		// the transcoded attribute of the root element.
		Path pipeline = Files.writeString(dir.resolve("test.xpl"),
			"<p:declare-step xmlns:p='http://www.w3.org/ns/xproc' xmlns:px='http://www.fensavia.org/ns/pipeline/xproc'"
			+ " xmlns:pf='http://www.fensavia.org/ns/pipeline/functions' xmlns:d='http://www.fensavia.org/ns/pipeline/data' version='1.0' name='main'>"
			+ "<p:input port='source'/><p:output port='result'/>"
			+ "<p:import href='" + library + "'/>"
			+ "<px:audio-rearrange/>"
			+ "<p:add-attribute match='/*' attribute-name='transcoded'>"
			+ "<p:with-option name='attribute-value' select=\"pf:transcode-audio-file('" + dir.resolve(transcodeFrom).toUri() + "', '"
			+ dir.resolve(transcodeTo).toUri() + "')\"><p:pipe step='main' port='source'/></p:with-option>"
			+ "</p:add-attribute>"
			+ "</p:declare-step>");
		Path source = Files.writeString(dir.resolve("clips.xml"),
			"<d:audio-clips xmlns:d='http://www.fensavia.org/ns/pipeline/data'>" + clips + "</d:audio-clips>");
		XProcEngine engine = ServiceLoader.load(XProcEngine.class).iterator().next();
		// The first document on the result port and its first child, i.e. the root element.
		return ((XdmNode)engine.run(pipeline.toUri().toURL(), Map.of("source", List.of(source.toUri().toString())), Map.of())
		             .get("result").get(0).axisIterator(Axis.CHILD).next());
	}

	static List<String> durations(XdmNode result) {
		List<String> d = new ArrayList<>();
		// Collects the duration attribute of each d:audio-file child in document order; a missing
		// attribute adds null.
		result.axisIterator(Axis.CHILD, new QName("d", "http://www.fensavia.org/ns/pipeline/data", "audio-file"))
		      .forEachRemaining(f -> d.add(f.getAttributeValue(new QName("duration"))));
		return d;
	}

	@Test
	public void cutAndJoin() throws Exception {
		// a.wav lasts 2 s and b.wav 1 s.
		wav(dir.resolve("a.wav").toFile(), 2);
		wav(dir.resolve("b.wav").toFile(), 1);
		// The clips cover a from 0.5 to 1.25 s (0.75 s), b from 0 to 0.5 s, and a from 1.5 s to
		// its end (0.5 s). The second file holds all of b.
		XdmNode result = run(
			"<d:audio-file href='out/1.wav'>"
			+ "<d:clip src='a.wav' clipBegin='0.5' clipEnd='0:00:01.250'/>"
			+ "<d:clip src='b.wav' clipEnd='npt=0.5s'/>"
			+ "<d:clip src='a.wav' clipBegin='1500ms'/></d:audio-file>"
			+ "<d:audio-file href='out/2.mp3'><d:clip src='b.wav'/></d:audio-file>",
			"a.wav", "a.mp3");
		String xml = result.toString();
		// 0.75 s + 0.5 s + 0.5 s
		assertEquals(28000, AudioSystem.getAudioFileFormat(dir.resolve("out/1.wav").toFile()).getFrameLength(), xml);
		assertEquals(List.of("1.750", "1.000"), durations(result), xml);
		// the new MP3 file decodes, and so does the transcoded one
		File mp3 = dir.resolve("out/2.mp3").toFile();
		// The second run reads the MP3 written by the first, both as a clip and as the input of
		// the transcode to 4.wav.
		XdmNode again = run("<d:audio-file href='3.wav'><d:clip src='" + mp3.toURI() + "'/></d:audio-file>", "out/2.mp3", "4.wav");
		assertEquals(dir.resolve("4.wav").toFile().toURI().toString(), again.getAttributeValue(new QName("transcoded")));
		// MP3 delay and padding lengthen the result slightly, hence the 0.2 s tolerance.
		assertEquals(1.0, Double.parseDouble(durations(again).get(0)), 0.2);
		assertEquals(1.0, AudioSystem.getAudioFileFormat(dir.resolve("4.wav").toFile()).getFrameLength() / 16000.0, 0.2);
	}

	@Test
	public void undecodableFile() throws Exception {
		// Text under a .wav name, so decoding it must fail.
		Files.writeString(dir.resolve("text.wav"), "not audio");
		wav(dir.resolve("b.wav").toFile(), 0.1);
		// Here the rearrange step itself fails on the clip and reports AUDIO001 as the step error
		// code.
		XProcErrorException e = assertThrows(XProcErrorException.class,
			() -> run("<d:audio-file href='out.wav'><d:clip src='text.wav'/></d:audio-file>", "b.wav", "x.wav"));
		assertEquals(AUDIO001, e.getCode());
		// Here the step succeeds on b.wav and the transcode function fails on text.wav.
		e = assertThrows(XProcErrorException.class,
			() -> run("<d:audio-file href='out.wav'><d:clip src='b.wav'/></d:audio-file>", "text.wav", "x.wav"));
		// the engine does not read the code of an XPath error (it wraps it unchecked): the function's own error has it
		Throwable t = e;
		// Walks the cause chain to the first XPathException, which carries the function's code.
		while (!(t instanceof XPathException))
			t = t.getCause();
		assertEquals(AUDIO001, ((XPathException)t).getErrorCodeQName().getClarkName());
	}

	@Test
	public void clockValues() {
		// Every form means 90.5 s; 1.5083333333 min × 60 is 90.49999999998 s, within the 0.001
		// tolerance.
		for (String v : new String[]{"90.5", "1:30.5", "0:01:30.500", "90.5s", "npt=90.5s", "90500ms", "1.5083333333min"})
			assertEquals(90.5, AudioRearrangeStep.parseClockValue(v, null).toNanos() / 1e9, 0.001, v);
		// A null value yields the given default.
		assertEquals(Duration.ZERO, AudioRearrangeStep.parseClockValue(null, Duration.ZERO));
	}
}
