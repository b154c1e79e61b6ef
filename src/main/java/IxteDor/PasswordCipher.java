package IxteDor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A cipher keyed by a password over the URL-safe base64 alphabet: each character's index is
 * XORed with the next 6 bits of a keystream drawn from SHA-256 of the password and a counter.
 * Applying it twice with the same password gives the text back; other characters pass unchanged.
 */
class PasswordCipher {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	static String apply(String password, String text) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] pw = password.getBytes(StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder(text.length());
		byte[] block = null;
		for (int i = 0; i < text.length(); i++) {
			// SHA-256 gives 32 bytes, so a new block is hashed every 32 characters. For example,
			// character 40 uses block 1, byte 8.
			if (i % 32 == 0) {
				// digest() resets the MessageDigest, so each block hashes only the password and
				// its counter.
				sha.update(pw);
				sha.update(Integer.toString(i / 32).getBytes(StandardCharsets.UTF_8));
				block = sha.digest();
			}
			char c = text.charAt(i);
			int index = ALPHABET.indexOf(c);
			// "& 63" keeps the index within the 64-character alphabet. XORing with the same bits
			// again restores the index.
			out.append(index < 0 ? c : ALPHABET.charAt(index ^ (block[i % 32] & 63)));
		}
		return out.toString();
	}
}
