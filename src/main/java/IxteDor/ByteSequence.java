package IxteDor;

import java.util.Arrays;

/**
 * A sequence of bytes that grows as bytes are appended.
 */
class ByteSequence {
	private byte[] bytes = new byte[0];

	/** Appends the bytes of source from offset on. */
	public void append(byte[] source, int offset) {
		int start = bytes.length;
		// Appends source.length - offset bytes, so offset 2 of a 5-byte array appends 3.
		bytes = Arrays.copyOf(bytes, start + source.length - offset);
		System.arraycopy(source, offset, bytes, start, source.length - offset);
	}

	/** Replaces the contents with a copy of the other's. */
	public void copyFrom(ByteSequence other) {
		// A copy, so later changes to other do not show here.
		bytes = other.bytes.clone();
	}

	public byte[] toByteArray() {
		return bytes.clone();
	}
}
