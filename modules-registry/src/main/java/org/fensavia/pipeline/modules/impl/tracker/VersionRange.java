package org.fensavia.pipeline.modules.impl.tracker;

/**
 * A range of versions in interval notation, such as {@code [3.4.0,4.0.0)} (3.4.0 up to but not
 * including 4.0.0), or a single version, which is the lowest one accepted.
 */
final class VersionRange {

	private final int[] low;
	private final boolean lowIncluded;
	private final int[] high;
	private final boolean highIncluded;

	private VersionRange(int[] low, boolean lowIncluded, int[] high, boolean highIncluded) {
		this.low = low;
		this.lowIncluded = lowIncluded;
		this.high = high;
		this.highIncluded = highIncluded;
	}

	static VersionRange parse(String range) {
		range = range.trim();
		if (range.startsWith("[") || range.startsWith("(")) {
			String[] ends = range.substring(1, range.length() - 1).split(",");
			if (ends.length != 2 || !(range.endsWith("]") || range.endsWith(")")))
				throw new IllegalArgumentException("Not a version range: " + range);
			return new VersionRange(version(ends[0]), range.startsWith("["), version(ends[1]), range.endsWith("]"));
		}
		return new VersionRange(version(range), true, null, false);
	}

	/** The numbers of major, minor and micro version; a qualifier after them is left out. */
	static int[] version(String v) {
		String[] parts = v.trim().split("\\.");
		int[] n = new int[3];
		for (int i = 0; i < 3 && i < parts.length; i++)
			n[i] = Integer.parseInt(parts[i].replaceAll("[^0-9].*$", "").isEmpty() ? "0" : parts[i].replaceAll("[^0-9].*$", ""));
		return n;
	}

	private static int compare(int[] a, int[] b) {
		for (int i = 0; i < 3; i++)
			if (a[i] != b[i])
				return Integer.compare(a[i], b[i]);
		return 0;
	}

	boolean includes(String version) {
		int[] v = version(version);
		int c = compare(v, low);
		if (c < 0 || (c == 0 && !lowIncluded))
			return false;
		if (high == null)
			return true;
		c = compare(v, high);
		return c < 0 || (c == 0 && highIncluded);
	}
}
