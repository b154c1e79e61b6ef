/*
 * Provides static string, number and array helpers used across the package. Several are plain
 * aliases of one another, such as isEmpty, parseBoolean and toInt. Null is handled only where a
 * method checks for it: the text-to-number and text-to-boolean helpers return the given default,
 * while base64Encode and split need a non-null string.
 */
package IxteDor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * String, number and array helpers shared by the driver. Unparsable numbers and booleans fall
 * back on the default given.
 */
class Util {
	static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	static boolean equalsIgnoreCase(String a, String b) {
		// Two nulls count as equal, but one null and one string do not.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	static String base64Encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static boolean toBoolean(String s, boolean dflt) {
		if (isNullOrEmpty(s)) return dflt;
		s = s.trim();
		// Words are matched in any case after trimming. For example, " YES " gives true, while
		// "maybe" falls through to the default.
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1")) return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0")) return false;
		return dflt;
	}

	static boolean parseBoolean(String s, boolean dflt) {
		return toBoolean(s, dflt);
	}

	static String coalesce(String a, String b) {
		return a != null ? a : b;
	}

	/** Copies every setting into the row; without overwrite the row's own values stay. */
	static void copyProperties(Configuration properties, DataRow row, boolean overwrite) {
		for (String name : properties.getNames()) {
			// Without overwrite, only names for which the row holds null are filled.
			if (overwrite || row.get(name) == null) row.set(name, properties.get(name));
		}
	}

	static String[] sort(String[] values, boolean descending) {
		String[] sorted = values.clone();
		// Sorts a copy in case-insensitive order, so the caller's array is left unchanged.
		Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		if (descending) {
			// Swaps elements from both ends toward the middle; in an odd-length array the middle
			// element stays in place.
			for (int i = 0, j = sorted.length - 1; i < j; i++, j--) {
				String t = sorted[i];
				sorted[i] = sorted[j];
				sorted[j] = t;
			}
		}
		return sorted;
	}

	static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		// A string shorter than the prefix is ruled out before regionMatches is called.
		if (s == null || prefix == null || s.length() < prefix.length()) return false;
		return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	static String[] keys(Hashtable table) {
		ArrayList<String> names = new ArrayList<String>();
		for (Enumeration e = table.keys(); e.hasMoreElements();) names.add(String.valueOf(e.nextElement()));
		return names.toArray(new String[0]);
	}

	static boolean contains(String[] values, String s, boolean ignoreCase) {
		if (values == null) return false;
		for (String v : values) {
			if (ignoreCase ? equalsIgnoreCase(v, s) : (v == null ? s == null : v.equals(s))) return true;
		}
		return false;
	}

	static int parseInt(String s, int dflt) {
		if (isNullOrEmpty(s)) return dflt;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static int toInt(String s, int dflt) {
		return parseInt(s, dflt);
	}

	static String valueOf(int i) {
		return Integer.toString(i);
	}

	/** Splits on the separator taken literally; no separator found gives one element. */
	static String[] split(String s, String sep) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		// An empty separator ends the loop at once, so the whole string comes back as one element.
		// For example, split("a,,b", ",") gives "a", "" and "b", and a trailing separator adds a
		// last empty element.
		for (int i = s.indexOf(sep); i >= 0 && sep.length() > 0; i = s.indexOf(sep, start)) {
			parts.add(s.substring(start, i));
			start = i + sep.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	static String replace(String s, String target, String replacement) {
		return s == null ? null : s.replace(target, replacement);
	}

	/** A field label as a column name: letters, digits and underscores only. */
	static String normalizeName(String label) {
		if (label == null) return null;
		StringBuilder name = new StringBuilder();
		for (char c : label.trim().toCharArray()) {
			// For example, " Due Date-1 " is trimmed to "Due Date-1" and becomes "Due_Date_1".
			name.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		return name.toString();
	}

	static String join(String sep, String[] parts) {
		return String.join(sep, parts);
	}

	static String toLowerCase(String s) {
		// Locale.ROOT keeps the result independent of the default locale.
		return s == null ? null : s.toLowerCase(Locale.ROOT);
	}
}
