package IxteDor;

import java.security.SecureRandom;

/**
 * Random bytes for keys and IVs.
 */
class RandomSource {
	/**
	 * One instance is shared by all callers; SecureRandom is thread-safe.
	 */
	private static final SecureRandom random = new SecureRandom();

	static byte[] nextBytes(int count) {
		byte[] b = new byte[count];
		random.nextBytes(b);
		return b;
	}
}
