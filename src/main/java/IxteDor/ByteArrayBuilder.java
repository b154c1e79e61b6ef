package IxteDor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growing byte array. Chars and byte arrays go in as bytes; strings and numbers as their text,
 * which getText gives back.
 */
class ByteArrayBuilder {
	private byte[] buffer = new byte[16];
	private int length;

	public byte[] getBuffer() {
		// The backing array itself, which may be longer than length().
		return buffer;
	}

	public int length() {
		return length;
	}

	public void append(char c) {
		ensure(1);
		// The cast keeps only the low 8 bits, so a char above 255 loses its high bits.
		buffer[length++] = (byte) c;
	}

	public void append(byte[] data, int count) {
		ensure(count);
		System.arraycopy(data, 0, buffer, length, count);
		length += count;
	}

	public void append(String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		append(b, b.length);
	}

	public void append(int i) {
		append(Integer.toString(i));
	}

	public void reset() {
		length = 0;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(buffer, length);
	}

	public String getText() {
		return new String(buffer, 0, length, StandardCharsets.UTF_8);
	}

	private void ensure(int more) {
		// Grows to at least double. At length 10 with 16 bytes, appending 40 needs 50, which beats
		// 32.
		if (length + more > buffer.length) buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + more));
	}
}
