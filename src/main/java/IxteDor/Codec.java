package IxteDor;

/**
 * Encodes and decodes a command. A plain codec is one octet, its mask. A command (a non-zero
 * code) has a header of its code and the 2-octet length of its body. Reading is resumable: read
 * is called again with the same start offset once more bytes have come, and gives the offset
 * reached; complete tells when the whole command was read.
 */
class Codec {
	int commandCode;
	boolean complete;
	private int mask;
	private boolean enabled = true;
	private int length;

	public void setMask(int mask) {
		this.mask = mask;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void writeTo(ByteWriter out) throws ComponentException {
		out.write(new byte[] { (byte) mask });
	}

	public int read(byte[] data, int offset) {
		// A finished command returns the offset just past it, so calling read again has no effect.
		if (complete) return offset + length;
		int start = offset;
		if (commandCode != 0) {
			// The header is the code plus two length octets. With fewer than 3 bytes present,
			// nothing is consumed and the same offset comes back.
			if (data.length - offset < 3) return offset;
			// Only the code octet is checked; the two length octets are skipped unread.
			if ((data[offset] & 0xff) != commandCode) throw new ComponentException(0, "Unexpected command " + (data[offset] & 0xff) + ".");
			offset += 3;
		}
		int end = processBytes(data, offset);
		// length covers header and body, e.g. start 10 and end 14 give 4. A later call then skips
		// the whole command.
		if (complete) length = end - start;
		return end;
	}

	/** Reads the body after the header; a plain codec reads its mask octet. */
	protected int processBytes(byte[] data, int offset) {
		// No byte has come yet, so the offset is returned unchanged for a retry.
		if (offset >= data.length) return offset;
		if ((data[offset] & 0xff) != mask) throw new ComponentException(0, "Unexpected octet " + (data[offset] & 0xff) + ".");
		return finishRead(data, offset + 1);
	}

	int readByte(byte[] data, int offset) {
		return data[offset] & 0xff;
	}

	int finishRead(byte[] data, int offset) {
		complete = true;
		return offset;
	}
}
