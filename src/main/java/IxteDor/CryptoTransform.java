package IxteDor;

/**
 * Transforms data, such as encrypting or decrypting it.
 */
public interface CryptoTransform {
	/**
	 * Transforms length bytes from offset and returns the result as a new array.
	 */
	byte[] transform(byte[] data, int offset, int length);
}
