// Stands in for the Amazon Polly speech service (issue 8), which can't be had here: answers the
// calls that the AWS SDK Polly client makes, DescribeVoices (GET /v1/voices) and SynthesizeSpeech
// (POST /v1/speech, OutputFormat pcm), and hands the speaking on to Debian's espeak-ng.
// Listens on 127.0.0.1 at the port of the setting tts.aws.endpoint (Java system property, or
// environment variable TTS_AWS_ENDPOINT), e.g.:
//   TTS_AWS_ENDPOINT=http://127.0.0.1:8492 java stubs/PollyStandIn.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PollyStandIn {

	public static void main(String[] args) throws Exception {
		String endpoint = System.getProperty("tts.aws.endpoint", System.getenv("TTS_AWS_ENDPOINT"));
		if (endpoint == null)
			throw new IllegalArgumentException("setting tts.aws.endpoint (or TTS_AWS_ENDPOINT) is missing");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(endpoint).getPort()), 0);
		// Query parameters such as LanguageCode and Engine are ignored here, so every espeak-ng
		// voice comes back, while Polly filters its voice list by them.
		server.createContext("/v1/voices", x -> answer(x, 200, "application/json", voices()));
		server.createContext("/v1/speech", PollyStandIn::speech);
		server.start();
		System.out.println("Polly stand-in listening at " + endpoint);
	}

	static void speech(HttpExchange x) throws IOException {
		Map<String,String> req = json(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String text = req.get("Text");
		// Only pcm output is served here; Polly also returns mp3, ogg_vorbis and json speech
		// marks, which this stub answers with a 400 ValidationException instead.
		if (!"pcm".equals(req.get("OutputFormat")) || text == null || req.get("VoiceId") == null) {
			x.getResponseHeaders().add("x-amzn-ErrorType", "ValidationException");
			answer(x, 400, "application/json", ("{\"message\":\"Text, VoiceId and OutputFormat pcm are needed\"}").getBytes(StandardCharsets.UTF_8));
			return;
		}
		ProcessBuilder b = new ProcessBuilder("espeak-ng", "--stdin", "--stdout", "-v", req.get("VoiceId"));
		if ("ssml".equals(req.get("TextType")))
			b.command().add("-m");
		Process p = b.start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(text.getBytes(StandardCharsets.UTF_8));
		}
		byte[] wav = p.getInputStream().readAllBytes();
		if (wav.length < 44) {
			answer(x, 500, "application/json", "{\"message\":\"espeak-ng gave no audio\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int from = (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16;
		// Any SampleRate is accepted and resampled to, while Polly allows only 8000 and 16000 for
		// pcm; 16000 is Polly's default as well.
		int to = Integer.parseInt(req.getOrDefault("SampleRate", "16000"));
		// 16-bit mono little-endian samples after the 44 byte header, resampled by linear interpolation
		int n = (wav.length - 44) / 2, m = (int)((long)n * to / from);
		byte[] pcm = new byte[m * 2];
		for (int i = 0; i < m; i++) {
			double pos = (double)i * from / to;
			int j = (int)pos;
			double f = pos - j;
			int v = (int)Math.round(sample(wav, j, n) * (1 - f) + sample(wav, j + 1, n) * f);
			pcm[2 * i] = (byte)v;
			pcm[2 * i + 1] = (byte)(v >> 8);
		}
		x.getResponseHeaders().add("x-amzn-RequestCharacters", String.valueOf(text.length()));
		answer(x, 200, "audio/pcm", pcm);
	}

	static int sample(byte[] wav, int i, int n) {
		i = Math.min(i, n - 1);
		return (short)((wav[44 + 2 * i] & 0xff) | wav[45 + 2 * i] << 8);
	}

	/** The voices of espeak-ng, as Polly describes its voices. */
	static byte[] voices() throws IOException {
		Process p = new ProcessBuilder("espeak-ng", "--voices").start();
		String[] lines = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
		StringBuilder s = new StringBuilder("{\"Voices\":[");
		for (int i = 1; i < lines.length; i++) {
			String[] c = lines[i].trim().split("\\s+");
			if (c.length < 5 || c[4].startsWith("mb/"))
				continue;
			String[] lang = c[1].split("-", 2);
			String code = lang[0] + (lang.length > 1 ? "-" + lang[1].toUpperCase() : "");
			s.append(s.charAt(s.length() - 1) == '[' ? "" : ",").append("{\"Id\":\"").append(c[1]).append("\",\"Name\":\"").append(c[3])
			 .append("\",\"LanguageCode\":\"").append(code).append("\",\"Gender\":\"")
			 .append(c[2].endsWith("F") ? "Female" : "Male").append("\",\"SupportedEngines\":[\"standard\"]}");
		}
		return s.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The string members of a flat JSON object. */
	static Map<String,String> json(String s) {
		Map<String,String> m = new HashMap<>();
		Matcher k = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(s);
		while (k.find()) {
			Matcher e = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(k.group(2));
			StringBuilder v = new StringBuilder();
			while (e.find()) {
				String c = e.group(1);
				e.appendReplacement(v, Matcher.quoteReplacement(
					c.length() > 1 ? String.valueOf((char)Integer.parseInt(c.substring(1), 16))
					: "n".equals(c) ? "\n" : "t".equals(c) ? "\t" : "r".equals(c) ? "\r" : c));
			}
			m.put(k.group(1), e.appendTail(v).toString());
		}
		return m;
	}

	static void answer(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().add("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}
}
