/*
 * Appends the first length bytes as uppercase hex digits, two per byte.
 */
package IxteDor;

/**
 * Hex text of bytes.
 */
class HexUtil {
	static void appendHex(byte[] data, int length, ByteArrayBuilder text) {
		for (int i = 0; i < length; i++) text.append(String.format("%02X", data[i] & 0xff));
	}
}
