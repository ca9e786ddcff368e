// Stand-in (stubs/dotify-api) for the formatting engine of this product's maker, which can't be had here.
package org.fensavia.dotify.impl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.fensavia.dotify.api.formatter.Formatter;
import org.fensavia.dotify.api.formatter.FormatterFactory;
import org.fensavia.dotify.api.translator.BrailleFilterFactory;
import org.fensavia.dotify.api.translator.TextBorderFactoryService;

/**
 * Stand-in (stubs/dotify-api) for the engine's formatter: translates the text of each block through
 * the braille filter of its language and fills rows of the page width (less the margins) word by
 * word, breaking a word that does not fit at a U+00AD with a braille hyphen, and pages of the page
 * height.
 */
public class LayoutFormatter implements FormatterFactory {

	static final char BLANK = '\u2800', SHY = '\u00ad', HYPHEN = '\u2824';
	private TextBorderFactoryService borders;

	public void setTextBorderFactory(TextBorderFactoryService borders) {
		this.borders = borders;
	}

	public Formatter newFormatter(BrailleFilterFactory filters, boolean hyphenateAtPageBreaks) {
		return new Layout(filters, hyphenateAtPageBreaks);
	}

	private class Layout implements Formatter {

		final BrailleFilterFactory filters;
		final boolean hyphenateAtPageBreaks;
		final List<List<List<String>>> sections = new ArrayList<>();
		final List<int[]> sizes = new ArrayList<>();
		final Deque<Map<String,String>> blocks = new ArrayDeque<>();
		final Deque<int[]> margins = new ArrayDeque<>();
		final List<String[]> runs = new ArrayList<>();
		List<String> page;
		int width, height, indent;

		Layout(BrailleFilterFactory filters, boolean hyphenateAtPageBreaks) {
			this.filters = filters;
			this.hyphenateAtPageBreaks = hyphenateAtPageBreaks;
		}

		public void newSequence(int w, int h) {
			if (w < 1 || h < 1)
				throw new IllegalArgumentException("a page of " + w + " cells by " + h + " rows has no room for one cell");
			width = w;
			height = h;
			sections.add(new ArrayList<>());
			sizes.add(new int[]{ w, h });
			newPage();
		}

		public void startBlock(Map<String,String> p) {
			if (page == null)
				throw new IllegalArgumentException("a block outside a sequence");
			flush();
			// Only the block properties named in the Formatter interface are read; OBFL attributes
			// such as align, text-indent, block-indent, padding or keep have no effect here,
			// unlike in the engine.
			int l = margin(0) + number(p, "margin-left"), r = margin(1) + number(p, "margin-right");
			if (width - l - r < 1)
				throw new IllegalArgumentException("margins of " + l + " and " + r + " cells leave no room for one cell on a row of " + width);
			margins.push(new int[]{ l, r });
			blocks.push(p);
			if ("page".equals(p.get("break-before")) && !page.isEmpty())
				newPage();
			blankRows(number(p, "margin-top"));
			border(p.get("border-top-style"));
			indent = number(p, "first-line-indent");
		}

		public void addText(String text, String locale) {
			String[] last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
			if (last != null && last[1].equals(locale))
				last[0] += text;
			else
				runs.add(new String[]{ text, locale });
		}

		public void endBlock() {
			flush();
			Map<String,String> p = blocks.pop();
			border(p.get("border-bottom-style"));
			blankRows(number(p, "margin-bottom"));
			margins.pop();
			indent = 0;
		}

		public List<List<List<String>>> getSections() {
			for (List<List<String>> s : sections)
				if (s.size() > 1 && s.get(s.size() - 1).isEmpty())
					s.remove(s.size() - 1);
			return sections;
		}

		public List<int[]> getPageSizes() {
			return sizes;
		}

		int margin(int side) {
			return margins.isEmpty() ? 0 : margins.peek()[side];
		}

		int number(Map<String,String> p, String name) {
			String v = p.get(name);
			try {
				return v == null ? 0 : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("block attribute " + name + " is no whole number: " + v);
			}
		}

		void newPage() {
			page = new ArrayList<>();
			sections.get(sections.size() - 1).add(page);
		}

		void row(String content) {
			if (page.size() == height)
				newPage();
			page.add(String.valueOf(BLANK).repeat(margin(0)) + content);
		}

		void blankRows(int n) {
			for (int i = 0; i < n && !page.isEmpty() && page.size() < height; i++)
				row("");
		}

		void border(String style) {
			if (style != null && !"none".equals(style))
				row(borders.newBorder(style, width - margin(0) - margin(1)));
		}

		/** Lays out the text gathered since the last block boundary. */
		void flush() {
			StringBuilder braille = new StringBuilder();
			for (int i = 0; i < runs.size(); i++) {
				String t = runs.get(i)[0].replaceAll("[ \\t\\r]+", " ");
				if (i == 0)
					t = t.replaceAll("^ +", "");
				if (i == runs.size() - 1)
					t = t.replaceAll(" +$", "");
				String[] lines = t.split("\n", -1);
				for (int j = 0; j < lines.length; j++)
					braille.append(j > 0 ? "\n" : "").append(lines[j].isEmpty() ? "" : filters.newFilter(runs.get(i)[1]).filter(lines[j]));
			}
			runs.clear();
			if (braille.toString().replaceAll("[\\s\u2800]", "").isEmpty())
				return;
			String[] lines = braille.toString().split("\n");
			for (int j = 0; j < lines.length; j++)
				fill(lines[j], j == 0 ? indent : 0);
		}

		void fill(String text, int firstIndent) {
			int avail = width - margin(0) - margin(1);
			StringBuilder row = new StringBuilder(String.valueOf(BLANK).repeat(Math.max(0, Math.min(firstIndent, avail - 1))));
			boolean words = false;
			for (String w : text.split("[ \u2800]+")) {
				while (!w.isEmpty()) {
					int sep = words ? 1 : 0;
					if (row.length() + sep + cells(w) <= avail) {
						row.append(words ? String.valueOf(BLANK) : "").append(w.replace(String.valueOf(SHY), ""));
						words = true;
						break;
					}
					int cut = -1;
					for (int k = w.indexOf(SHY); k > 0; k = w.indexOf(SHY, k + 1))
						if (row.length() + sep + cells(w.substring(0, k)) + 1 <= avail)
							cut = k;
					boolean lastRow = height > 1 && (page.size() == height ? 0 : page.size()) == height - 1;
					if (cut > 0 && (hyphenateAtPageBreaks || !lastRow)) {
						row.append(words ? String.valueOf(BLANK) : "").append(w.substring(0, cut).replace(String.valueOf(SHY), "")).append(HYPHEN);
						w = w.substring(cut + 1);
					} else if (!words && cut < 0) {
						String cells = w.replace(String.valueOf(SHY), "");
						int room = avail - row.length();
						row.append(cells, 0, room);
						w = cells.substring(room);
					}
					row(row.toString());
					row.setLength(0);
					words = false;
				}
			}
			if (row.length() > 0)
				row(row.toString());
		}

		int cells(String w) {
			return w.length() - (int)w.chars().filter(c -> c == SHY).count();
		}
	}
}
