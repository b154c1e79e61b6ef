/*
 * Mostly thin wrappers over Util under other names; parseInt, parseBoolean and fromBytes check
 * their input themselves and throw on bad text.
 */
package IxteDor;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.ByteBuffer;
import java.util.HexFormat;

/**
 * Text helpers of queries and stores. Unlike Util, parseInt and parseBoolean refuse bad text with
 * a QueryException.
 */
class Strings {
	static boolean equalsIgnoreCase(String a, String b) {
		return Util.equalsIgnoreCase(a, b);
	}

	static boolean isNullOrEmpty(String s) {
		return Util.isNullOrEmpty(s);
	}

	static String firstNonNull(String a, String b) {
		return Util.coalesce(a, b);
	}

	static String fromInt(int i) {
		return Util.valueOf(i);
	}

	static boolean containsValue(String[] values, String s, boolean ignoreCase) {
		return Util.contains(values, s, ignoreCase);
	}

	static boolean contains(String[] values, String s) {
		return Util.contains(values, s, false);
	}

	static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return Util.startsWith(s, prefix, ignoreCase);
	}

	static String toLowerCase(String s) {
		return Util.toLowerCase(s);
	}

	/**
	 * Null stays null instead of becoming the text "null".
	 */
	static String asString(Object o) {
		return o == null ? null : o.toString();
	}

	/**
	 * Null or empty gives dflt; other text is trimmed first, so " 42 " gives 42, while "4x" throws
	 * with the parse error as its cause.
	 */
	static int parseInt(String s, int dflt) throws QueryException {
		if (isNullOrEmpty(s)) return dflt;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new QueryException(e, 0, "Invalid integer value: " + s);
		}
	}

	static int parseIntOrDefault(String s, int dflt) {
		return Util.parseInt(s, dflt);
	}

	static boolean parseBoolean(String s, boolean dflt) throws QueryException {
		if (isNullOrEmpty(s)) return dflt;
		// Only true or false, trimmed and in any case, are accepted; "yes" or "1" throws.
		if (s.trim().equalsIgnoreCase("true")) return true;
		if (s.trim().equalsIgnoreCase("false")) return false;
		throw new QueryException(0, "Invalid boolean value: " + s);
	}

	static byte[] getBytes(String s, String charset) {
		// An unknown charset name throws from Charset.forName.
		return s.getBytes(Charset.forName(charset));
	}

	static String fromBytes(byte[] data, String charset) throws EncodingException {
		try {
			// The decoder reports malformed bytes instead of replacing them, so bad input raises
			// EncodingException rather than yielding replacement characters.
			return Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			throw new EncodingException(e, "The data is not valid " + charset + " text.");
		}
	}

	static String toHex(byte[] data) {
		// Lowercase hex with no separators, two digits per byte.
		return HexFormat.of().formatHex(data);
	}
}
