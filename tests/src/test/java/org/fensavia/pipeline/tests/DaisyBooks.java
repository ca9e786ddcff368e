/*
 * Static builders for small test books. wav makes silent audio bytes, and smil202 and par202
 * compose DAISY 2.02 SMIL text. daisy202 writes a book whose NCC, SMIL and content ids all link
 * up, and opf assembles a DAISY 3 package from a format, a multimedia type, manifest items and a
 * spine. epub3 lays out EPUB entries as path and content pairs and zips them with Epubs.zip.
 */
package org.fensavia.pipeline.tests;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small DAISY and EPUB books written for the tests. */
final class DaisyBooks {

	/**
	 * Not instantiable; only the static builders are meant to be used.
	 */
	private DaisyBooks() {}

	/** A silent mono WAV file of 8000 samples a second. */
	static byte[] wav(double seconds) {
		// n is the number of data bytes: the sample count, rounded down, times 2 bytes. Example:
		// 1.5 s gives 12000 samples and 24000 bytes.
		int n = (int)(8000 * seconds) * 2;
		// The 44 header bytes come first. The new buffer is all zero, so the data that follows is
		// silence, and WAV fields are little-endian.
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size of 36 + n is the file length minus 8. The fmt chunk is 16 bytes long and
		// declares PCM, 1 channel and 8000 Hz. It also gives 16000 bytes a second (8000 × 2), a
		// block of 2 bytes and 16 bits per sample.
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short)1).putShort((short)1)
		 .putInt(8000).putInt(16000).putShort((short)2).putShort((short)16).put("data".getBytes()).putInt(n);
		return b.array();
	}

	/**
	 * The DOCTYPE and dc:format mark the SMIL as DAISY 2.02. The seq always declares dur='2s',
	 * whatever pars it holds.
	 */
	static String smil202(String pars) {
		return "<?xml version='1.0' encoding='utf-8'?><!DOCTYPE smil PUBLIC '-//W3C//DTD SMIL 1.0//EN' 'http://www.w3.org/TR/REC-smil/SMIL10.dtd'>"
			+ "<smil><head><meta name='dc:format' content='Daisy 2.02'/><layout><region id='txtView'/></layout></head><body><seq dur='2s'>"
			+ pars + "</seq></body></smil>";
	}

	/**
	 * The text id is "t" followed by the par id, and this is the id that NCC links such as
	 * s2.smil#tp2 target. The text src always points into content.html.
	 */
	static String par202(String id, String text, String audio, String begin, String end) {
		return "<par endsync='last' id='" + id + "'><text src='content.html#" + text + "' id='t" + id + "'/><audio src='" + audio
			+ "' clip-begin='npt=" + begin + "' clip-end='npt=" + end + "'/></par>";
	}

	/** A DAISY 2.02 book: NCC, content file, two SMIL files, two WAV files. Returns the NCC. */
	static Path daisy202(Path dir) throws IOException {
		Files.createDirectories(dir);
		Files.write(dir.resolve("a1.wav"), wav(1));
		Files.write(dir.resolve("a2.wav"), wav(2));
		String x = "<?xml version='1.0' encoding='utf-8'?><!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' "
			+ "'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'><html xmlns='http://www.w3.org/1999/xhtml'><head><title>Tiny</title>";
		Run.write(dir.resolve("content.html"), x + "</head><body><h1 id='c1'>Tiny</h1><h1 id='c2'>One</h1><p id='c3'>Words.</p>"
			+ "<span class='page-normal' id='c4'>1</span></body></html>");
		// s1.smil plays 1 s of a1.wav. s2.smil plays a2.wav from 0 to 0.5 s, from 0.5 to 1.5 s and
		// from 1.5 to 2 s, which exactly fills that 2 s file.
		Run.write(dir.resolve("s1.smil"), smil202(par202("p1", "c1", "a1.wav", "0s", "1s")));
		Run.write(dir.resolve("s2.smil"), smil202(par202("p2", "c2", "a2.wav", "0s", "0.5s") + par202("p3", "c3", "a2.wav", "0.5s", "1.5s")
			+ par202("p4", "c4", "a2.wav", "1.5s", "2s")));
		// The NCC links go to tp1, tp2 and tp4, the text ids from par202. The page span n3
		// therefore reaches the content span c4 through par p4.
		return Run.write(dir.resolve("ncc.html"), x + "<meta name='dc:title' content='Tiny'/><meta name='dc:identifier' content='t202'/>"
			+ "<meta name='dc:format' content='Daisy 2.02'/></head><body><h1 class='title' id='n1'><a href='s1.smil#tp1'>Tiny</a></h1>"
			+ "<h1 id='n2'><a href='s2.smil#tp2'>One</a></h1><span class='page-normal' id='n3'><a href='s2.smil#tp4'>1</a></span></body></html>");
	}

	/**
	 * unique-identifier names the dc:Identifier with id uid, whose value is d3. The manifest lists
	 * book.opf itself, then the caller's items, and the spine is inserted verbatim.
	 */
	static String opf(String format, String type, String items, String spine) {
		return "<?xml version='1.0' encoding='UTF-8'?><package xmlns='http://openebook.org/namespaces/oeb-package/1.0/' unique-identifier='uid'>"
			+ "<metadata><dc-metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:Format>" + format + "</dc:Format>"
			+ "<dc:Identifier id='uid'>d3</dc:Identifier><dc:Title>Three</dc:Title></dc-metadata><x-metadata>"
			+ "<meta name='dtb:multimediaType' content='" + type + "'/></x-metadata></metadata><manifest>"
			+ "<item id='opf' href='book.opf' media-type='text/xml'/>" + items + "</manifest><spine>" + spine + "</spine></package>";
	}

	/** An EPUB 3 with two chapters (a page break in the first), with or without a media overlay of the first. */
	static Path epub3(Path file, boolean overlay) throws IOException {
		// The shared prefix leaves a section open, so each file's own text must close it.
		String html = "<?xml version='1.0' encoding='UTF-8'?><html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops' "
			+ "xml:lang='en'><head><title>T</title></head><body><section id='s'>";
		// The list alternates entry paths and contents for Epubs.zip, starting with the container
		// file. It is mutable so that the overlay pairs can be appended. When overlay is true,
		// c1.xhtml carries media-overlay='mo', and the manifest adds the SMIL and audio items.
		List<String> entries = new ArrayList<>(Arrays.asList("META-INF/container.xml", Epubs.CONTAINER,
			"EPUB/package.opf", "<?xml version='1.0'?><package xmlns='http://www.idpf.org/2007/opf' version='3.0' unique-identifier='uid'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:identifier id='uid'>e3</dc:identifier><dc:title>Epub</dc:title>"
				+ "<dc:language>en</dc:language><meta property='dcterms:modified'>2024-01-01T00:00:00Z</meta></metadata>"
				+ "<manifest><item id='nav' href='nav.xhtml' media-type='application/xhtml+xml' properties='nav'/>"
				+ "<item id='c1' href='c1.xhtml' media-type='application/xhtml+xml'" + (overlay ? " media-overlay='mo'/>"
				+ "<item id='mo' href='c1.smil' media-type='application/smil+xml'/><item id='a' href='a.mp3' media-type='audio/mpeg'/>" : "/>")
				+ "<item id='c2' href='c2.xhtml' media-type='application/xhtml+xml'/></manifest>"
				+ "<spine><itemref idref='c1'/><itemref idref='c2'/></spine></package>",
			"EPUB/nav.xhtml", html.replace("<section id='s'>", "<nav epub:type='toc'><ol><li><a href='c1.xhtml'>One</a></li></ol></nav>")
				+ "</body></html>",
			"EPUB/c1.xhtml", html + "<h1 id='h1'>One</h1><p id='p1'>Words.</p><span epub:type='pagebreak' id='pg1' title='1'/>"
				+ "<section id='s2'><h2 id='h2'>Part</h2><p id='p2'>More.</p></section></section></body></html>",
			"EPUB/c2.xhtml", html + "<h1 id='h3'>Two</h1><p id='p3'>End.</p></section></body></html>"));
		// The overlay adds a.mp3, whose content is the three letters "mp3", and c1.smil, which
		// covers h1 from 0 to 1 s and p1 from 1 to 2 s.
		if (overlay)
			entries.addAll(Arrays.asList("EPUB/a.mp3", "mp3", "EPUB/c1.smil", "<smil xmlns='http://www.w3.org/ns/SMIL' version='3.0'><body><seq id='q'>"
				+ "<par id='m1'><text src='c1.xhtml#h1'/><audio src='a.mp3' clipBegin='0s' clipEnd='1s'/></par>"
				+ "<par id='m2'><text src='c1.xhtml#p1'/><audio src='a.mp3' clipBegin='1s' clipEnd='2s'/></par></seq></body></smil>"));
		return Epubs.zip(file, entries.toArray(new String[0]));
	}
}
