/*
 * Prepares speech synthesis for a test run. It picks a free loopback port, points the tts.aws.*
 * system properties at it with fixed keys, and, when asked, starts the speech server program from
 * ../stubs as a child Java process, waiting until it accepts connections. close stops that
 * process, so a test wraps the conversion in try-with-resources. The static epub and book methods
 * build the spoken test book: a zip with a stored mimetype and a container.xml pointing at
 * EPUB/package.opf, plus a package with a navigation file and two chapters, the second longer and
 * holding MathML.
 */
package org.fensavia.pipeline.tests;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The speech settings for a test, with the Polly stand-in of stubs/ running at the endpoint. */
final class Speech implements AutoCloseable {

	/**
	 * Null when the constructor was not asked to start the server; close checks for this.
	 */
	private final Process standIn;

	/** Settings naming a free loopback port; the stand-in listens there when {@code start}. */
	Speech(boolean start) throws Exception {
		int port;
		// Binding port 0 on loopback lets the system choose a free port, which is read and
		// released at once so that the server process can bind it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		String endpoint = "http://127.0.0.1:" + port;
		System.setProperty("tts.aws.endpoint", endpoint);
		System.setProperty("tts.aws.accesskey", "test");
		System.setProperty("tts.aws.secretkey", "test");
		// Without start, the properties still point at the port, but nothing listens there.
		if (!start) {
			standIn = null;
			return;
		}
		// The java launcher of the current JVM runs the source file directly, from a path relative
		// to the working directory.
		ProcessBuilder b = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
		                                      Paths.get("..", "stubs", "PollyStandIn.java").toString());
		b.environment().put("TTS_AWS_ENDPOINT", endpoint);
		// Errors are merged into the output and both are discarded, so the child never blocks on a
		// full pipe.
		standIn = b.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Tries to connect every 200 ms for up to 60 seconds, and the first connection that
		// succeeds returns from the constructor. It throws if the deadline passes or the process
		// has exited, with the last connection error as the cause.
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200))
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || !standIn.isAlive())
					throw new IllegalStateException("the Polly stand-in did not start", e);
			}
	}

	@Override
	public void close() throws Exception {
		if (standIn != null) {
			// waitFor after destroy makes sure the process has ended before close returns.
			standIn.destroy();
			standIn.waitFor();
		}
	}

	/** An EPUB 3 file of the files given (path, content, ...), with its mimetype and container.xml. */
	static Path epub(Path file, String... files) throws IOException {
		Files.createDirectories(file.getParent());
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry e = new ZipEntry("mimetype");
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			e.setMethod(ZipEntry.STORED);
			e.setSize(mimetype.length);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(mimetype);
			// container.xml is always written here, so callers pass only the package and content
			// files.
			zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
			zip.write(("<container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'><rootfiles>"
				+ "<rootfile full-path='EPUB/package.opf' media-type='application/oebps-package+xml'/></rootfiles></container>")
				.getBytes(StandardCharsets.UTF_8));
			// Paths and contents alternate as in Epubs.zip, and an unpaired last path is skipped.
			for (int i = 0; i + 1 < files.length; i += 2) {
				zip.putNextEntry(new ZipEntry(files[i]));
				zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/** A spoken book: two chapters, the second longer, with a formula. */
	static Path book(Path file) throws IOException {
		// The two %s are filled with the page title and the body.
		String html = "<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en'><head><title>%s</title></head><body>%s</body></html>";
		return epub(file,
			"EPUB/package.opf", "<package xmlns='http://www.idpf.org/2007/opf' version='3.0' unique-identifier='uid'>"
				+ "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:identifier id='uid'>urn:uuid:0c1e5a4e-8b9a-4f4e-9d3c-2f6a1e7b5d10</dc:identifier>"
				+ "<dc:title>Spoken</dc:title><dc:language>en</dc:language><meta property='dcterms:modified'>2026-01-01T00:00:00Z</meta></metadata>"
				+ "<manifest><item id='nav' href='nav.xhtml' media-type='application/xhtml+xml' properties='nav'/>"
				+ "<item id='c1' href='c1.xhtml' media-type='application/xhtml+xml'/>"
				+ "<item id='c2' href='c2.xhtml' media-type='application/xhtml+xml' properties='mathml'/></manifest>"
				+ "<spine><itemref idref='c1'/><itemref idref='c2'/></spine></package>",
			"EPUB/nav.xhtml", String.format(html, "Contents", "<nav xmlns:epub='http://www.idpf.org/2007/ops' epub:type='toc'><ol>"
				+ "<li><a href='c1.xhtml'>One</a></li><li><a href='c2.xhtml'>Two</a></li></ol></nav>"),
			"EPUB/c1.xhtml", String.format(html, "One", "<h1>One</h1><p>Dr. Smith came home. He was <em>tired. Very</em> tired.</p>"),
			"EPUB/c2.xhtml", String.format(html, "Two", "<h1>Two</h1><p>This chapter is much longer than the first one. "
				+ "It goes on for a while, so that its audio lasts longer.</p><p>The formula "
				+ "<math xmlns='http://www.w3.org/1998/Math/MathML'><msup><mi>x</mi><mn>2</mn></msup><mo>=</mo><mn>4</mn></math>"
				+ " holds for two numbers.</p>"));
	}
}
