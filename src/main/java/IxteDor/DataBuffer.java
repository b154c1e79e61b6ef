package IxteDor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Bytes held by a component; text is kept as its UTF-8 bytes.
 */
class DataBuffer {
	private byte[] bytes;

	public void setBytes(byte[] data) {
		// Copies in and out, so the caller's array and the held one are never shared.
		bytes = data == null ? null : data.clone();
	}

	public byte[] getBytes() {
		return bytes == null ? null : bytes.clone();
	}

	/** Adds the bytes after those held. */
	public void append(byte[] data) {
		// Appending to nothing starts from an empty array. Example: 3 held plus 2 new gives 5.
		byte[] held = bytes == null ? new byte[0] : bytes;
		bytes = Arrays.copyOf(held, held.length + data.length);
		System.arraycopy(data, 0, bytes, held.length, data.length);
	}

	public void setText(String text) {
		bytes = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	public void clear() {
		bytes = null;
	}
}
