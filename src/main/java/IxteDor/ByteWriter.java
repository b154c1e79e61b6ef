package IxteDor;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of encoded commands.
 */
class ByteWriter {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void write(byte[] data) {
		out.write(data, 0, data.length);
	}

	/** Puts a command header in front of what was written: the code and the 2-octet length. */
	public void writeHeader(int code) {
		byte[] body = out.toByteArray();
		// The length takes two octets, so 65535 bytes is the most.
		if (body.length > 0xffff) throw new ComponentException(0, "The command is too long.");
		out.reset();
		out.write(code);
		// Big-endian, so a 300-byte body gives 1, then 44.
		out.write(body.length >> 8);
		out.write(body.length & 0xff);
		out.write(body, 0, body.length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
