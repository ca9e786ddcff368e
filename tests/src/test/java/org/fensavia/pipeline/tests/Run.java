/*
 * Calls the command-line entry Main.run in the same JVM and keeps its exit code and everything it
 * wrote to its output and error streams, decoded as UTF-8. write and read are UTF-8 file helpers
 * that all the tests share.
 */
package org.fensavia.pipeline.tests;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.fensavia.pipeline.cli.Main;

/** A call of the start, as {@code ./pipeline2 ARGS} makes it, with what it printed. */
final class Run {

	final int exit;
	final String out;
	final String err;

	private Run(int exit, String out, String err) {
		this.exit = exit;
		this.out = out;
		this.err = err;
	}

	static Run main(String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Both streams flush automatically, and the strings are taken only after Main.run returns.
		int exit = Main.run(args, new PrintStream(out, true), new PrintStream(err, true));
		return new Run(exit, out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
	}

	static Path write(Path file, String content) throws IOException {
		// Parent folders are created, so tests can write into subfolders that do not exist yet. An
		// existing file is replaced.
		Files.createDirectories(file.getParent());
		return Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		// Used as the assertion message, so a failure shows the exit code and the error output,
		// but not the standard output.
		return "exit " + exit + "\n" + err;
	}
}
