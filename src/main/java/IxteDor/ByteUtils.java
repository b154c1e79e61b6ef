package IxteDor;

/**
 * Byte array helpers.
 */
class ByteUtils {
	static byte[] copy(byte[] data) {
		// Null stays null; otherwise a shallow copy.
		return data == null ? null : data.clone();
	}
}
