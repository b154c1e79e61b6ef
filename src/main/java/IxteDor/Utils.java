package IxteDor;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Helpers of the modify queries and encryptors.
 */
class Utils extends Util {
	static Enumeration keysOf(Hashtable table) {
		return table.keys();
	}

	/**
	 * Falls back on toString when there is no message, so the result is never null.
	 */
	static String getErrorMessage(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/** Text as URL-safe base64 of its UTF-8 bytes, so any string becomes plain ASCII. */
	static String encodeText(String s) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String decodeText(String s) {
		// Reverses encodeText; text that is not URL-safe base64 throws IllegalArgumentException.
		return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
