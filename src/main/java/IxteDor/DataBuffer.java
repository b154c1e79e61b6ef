package IxteDor;

import java.nio.charset.StandardCharsets;

/**
 * Bytes held by a component; text is kept as its UTF-8 bytes.
 */
class DataBuffer {
	private byte[] bytes;

	public void setBytes(byte[] data) {
		bytes = data == null ? null : data.clone();
	}

	public byte[] getBytes() {
		return bytes == null ? null : bytes.clone();
	}

	public void setText(String text) {
		bytes = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	public void clear() {
		bytes = null;
	}
}
