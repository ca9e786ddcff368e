/*
 * Loads liblouis lazily through JNA and offers it in two forms: braille translators chosen by a
 * query, and display tables listed from a table directory. get() resolves a query to one liblouis
 * table name, using lou_findTable for a locale or lou_getTable to check an explicit name, and
 * returns a translator bound to that name. translate() and DisplayTable.toText() encode text into
 * native buffers whose unit width comes from lou_charSize. The library handle and charSize are
 * created once by louis(); translate and toText use them under this provider's monitor.
 */
package org.fensavia.pipeline.braille.liblouis.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.fensavia.dotify.api.factory.FactoryProperties;
import org.fensavia.dotify.api.table.Table;
import org.fensavia.dotify.api.table.TableProvider;
import org.fensavia.pipeline.braille.common.BrailleTranslator;
import org.fensavia.pipeline.braille.common.BrailleTranslatorProvider;
import org.fensavia.pipeline.braille.common.Query;

/**
 * liblouis (the shared library of Debian's package liblouis20, through JNA): braille translators
 * for (liblouis-table:"en-us-g1.ctb") or for (locale:en-US), optionally with (contraction:full),
 * found by the tables' metadata; and liblouis's display tables (the *.dis files of its table
 * directory, LOUIS_TABLEPATH or /usr/share/liblouis/tables) as braille tables, identified by their
 * file names without .dis.
 */
public class LiblouisTableJnaImplProvider implements BrailleTranslatorProvider<BrailleTranslator>, TableProvider {

	/**
	 * JNA binds each method to the liblouis C function of the same name. Memory buffers hold
	 * widechar units of charSize bytes, and the IntByReference lengths are passed in and read
	 * back.
	 */
	public interface Louis extends Library {
		int lou_charSize();
		void lou_setLogLevel(int level);
		String lou_findTable(String query);
		Pointer lou_getTable(String tables);
		int lou_translate(String tables, Memory in, IntByReference inlen, Memory out, IntByReference outlen,
		                  Pointer typeform, Pointer spacing, int[] outputPos, int[] inputPos, Pointer cursorPos, int mode);
		int lou_dotsToChar(String tables, Memory in, Memory out, int length, int mode);
	}

	/**
	 * liblouis mode bits and a log level, passed through unchanged: DOTS_IO | UC_BRL is the mode
	 * given to lou_translate, and LOG_OFF is the argument of lou_setLogLevel.
	 */
	private static final int DOTS_IO = 4, UC_BRL = 64, LOG_OFF = 60000;
	private static final char SHY = '\u00ad';
	private Louis louis;
	/**
	 * Bytes per liblouis widechar. louis() sets it, so chars() and get() are valid only after
	 * louis() has run.
	 */
	private int charSize;

	private synchronized Louis louis() {
		if (louis == null) {
			try {
				louis = Native.load("louis", Louis.class);
			} catch (UnsatisfiedLinkError e) {
				try {
					louis = Native.load("liblouis.so.20", Louis.class);
				} catch (UnsatisfiedLinkError e2) {
					throw new IllegalStateException("liblouis can not be loaded (Debian package liblouis20): " + e.getMessage(), e);
				}
			}
			// This runs once, right after loading: logging is silenced and the widechar width is
			// fixed for all later buffer code.
			louis.lou_setLogLevel(LOG_OFF);
			charSize = louis.lou_charSize();
		}
		return louis;
	}

	public Iterable<BrailleTranslator> get(Query query) {
		String table = query.get("liblouis-table");
		if (table == null) {
			if (query.get("locale") == null || query.get("locale").isEmpty())
				return List.of();
			Locale l = Locale.forLanguageTag(query.get("locale").replace('_', '-'));
			// The contraction defaults to "no", so (locale:en-US) alone asks for an uncontracted
			// literary table.
			String features = " type:literary contraction:" + (query.get("contraction") != null ? query.get("contraction") : "no");
			if (!l.getCountry().isEmpty())
				table = louis().lou_findTable("language:" + l.getLanguage() + " region:" + l.getLanguage() + "-" + l.getCountry() + features);
			if (table == null)
				table = louis().lou_findTable("language:" + l.getLanguage() + features);
		} else if (louis().lou_getTable(table) == null)
			table = null;
		if (table == null)
			return List.of();
		// An effectively final copy for the lambda, since table is reassigned above.
		String tables = table;
		// Every non-empty result is returned after louis() has been called in this method, which
		// translate relies on for charSize.
		return List.of(text -> translate(tables, text));
	}

	/** The braille of text; the U+00AD of the text are kept where no contraction spans them. */
	synchronized String translate(String tables, String text) {
		// SHY characters are removed and their positions recorded as indices into the stripped
		// input. "hy", U+00AD, "phen" gives in = "hyphen" and breaks = {2}.
		Set<Integer> breaks = new HashSet<>();
		StringBuilder in = new StringBuilder();
		for (char c : text.toCharArray())
			if (c == SHY)
				breaks.add(in.length());
			else
				in.append(c);
		// Output room is eight cells per input character plus 16, so six input characters give 64.
		int max = in.length() * 8 + 16;
		Memory inbuf = chars(in), outbuf = new Memory((long)charSize * max);
		IntByReference inlen = new IntByReference(in.length()), outlen = new IntByReference(max);
		int[] inputPos = new int[max];
		// inputPos[i] receives the input index behind output cell i. outlen comes back as the
		// number of cells written, and a return of 0 is liblouis's failure result.
		if (louis().lou_translate(tables, inbuf, inlen, outbuf, outlen, null, null, null, inputPos, null, DOTS_IO | UC_BRL) == 0)
			throw new IllegalStateException("liblouis can not translate with " + tables);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < outlen.getValue(); i++) {
			// A SHY goes before the first cell of each input character that followed one. All
			// cells of a contraction share one inputPos, so a break inside a contraction is
			// dropped. A break before the very first cell (i = 0) is never emitted.
			if (i > 0 && inputPos[i] != inputPos[i - 1] && breaks.contains(inputPos[i]))
				out.append(SHY);
			// The cast truncates each unit to a char, so every cell becomes one UTF-16 unit.
			out.append((char)get(outbuf, i));
		}
		return out.toString();
	}

	private Memory chars(CharSequence s) {
		// Allocates at least one unit, since JNA refuses zero-size Memory; an empty text in
		// translate therefore still gets a valid buffer.
		Memory m = new Memory((long)charSize * Math.max(1, s.length()));
		for (int i = 0; i < s.length(); i++)
			if (charSize == 4)
				m.setInt(4L * i, s.charAt(i));
			else
				m.setShort(2L * i, (short)s.charAt(i));
		return m;
	}

	private int get(Memory m, int i) {
		// 2-byte units are masked to stay unsigned, so 0xFFFF reads as 65535, not -1.
		return charSize == 4 ? m.getInt(4L * i) : m.getShort(2L * i) & 0xffff;
	}

	private static File dir() {
		String path = System.getenv("LOUIS_TABLEPATH");
		// Only the first comma-separated entry of LOUIS_TABLEPATH is used: "/a,/b" gives /a.
		return new File(path != null ? path.split(",")[0] : "/usr/share/liblouis/tables");
	}

	public Collection<FactoryProperties> list() {
		List<FactoryProperties> tables = new ArrayList<>();
		String[] names = dir().list((d, n) -> n.endsWith(".dis"));
		// File.list returns null when the directory is missing or unreadable, and the result is
		// then empty. Otherwise names are sorted and "unicode.dis" lists as "unicode".
		if (names != null) {
			java.util.Arrays.sort(names);
			for (String n : names)
				tables.add(new DisplayTable(n.substring(0, n.length() - 4)));
		}
		return tables;
	}

	public Table newFactory(String identifier) {
		// Returns null when no such .dis file exists, so TableCatalog can move on to its next
		// provider.
		return new File(dir(), identifier + ".dis").isFile() ? new DisplayTable(identifier) : null;
	}

	/** A liblouis display table: braille cells to the characters of a braille file. */
	private class DisplayTable implements Table {
		final String id;
		DisplayTable(String id) {
			this.id = id;
		}
		public String getIdentifier() {
			return id;
		}
		public String getDisplayName() {
			return "liblouis display table " + id + ".dis";
		}
		public String getDescription() {
			return getDisplayName();
		}
		public String toText(String braille) {
			if (braille.isEmpty())
				return "";
			// Uses the same monitor as translate, so this conversion never runs alongside
			// translate or another toText. louis() makes sure the library and charSize exist
			// first.
			synchronized (LiblouisTableJnaImplProvider.this) {
				louis();
				StringBuilder dots = new StringBuilder();
				for (char c : braille.toCharArray())
					dots.append((char)(0x8000 | (c - 0x2800)));
				Memory out = new Memory((long)charSize * Math.max(1, dots.length()));
				// Each cell yields one character, so input and output share the same length.
				if (louis.lou_dotsToChar(id + ".dis", chars(dots), out, dots.length(), 0) == 0)
					throw new IllegalStateException("liblouis can not read display table " + id + ".dis");
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < dots.length(); i++)
					text.append((char)get(out, i));
				return text.toString();
			}
		}
	}
}
