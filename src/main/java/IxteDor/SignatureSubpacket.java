package IxteDor;

/**
 * An OpenPGP signature subpacket: its length (1, 2 or 5 octets, covering the type octet and the
 * body), its type octet with the critical bit 0x80, and its body. A body read from bytes is
 * parsed on first use.
 */
abstract class SignatureSubpacket {
	protected int type;
	protected int version;
	protected boolean critical;
	protected int format;
	protected ByteArrayBuilder text = new ByteArrayBuilder();
	private byte[] body;
	private int position;
	/**
	 * True for a built subpacket, which has no body to read; read sets it false.
	 */
	private boolean parsed = true;

	protected void init(int type, int version, boolean critical) {
		this.type = type;
		this.version = version;
		this.critical = critical;
	}

	public int getType() {
		return type;
	}

	public boolean isCritical() {
		return critical;
	}

	/** Reads a subpacket from data at offset and gives the offset after it. */
	public int read(byte[] data, int offset) {
		// Length forms: below 192 one octet; 192 to 254 two octets, so 200 then 10 give (8 << 8) +
		// 10 + 192 = 2250; 255 then four big-endian octets.
		int first = data[offset] & 0xff;
		int length;
		if (first < 192) {
			length = first;
			offset += 1;
		} else if (first < 255) {
			length = ((first - 192) << 8) + (data[offset + 1] & 0xff) + 192;
			offset += 2;
		} else {
			length = ((data[offset + 1] & 0xff) << 24) | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 8) | (data[offset + 4] & 0xff);
			offset += 5;
		}
		// The type octet follows the length: its high bit is the critical flag, the low 7 bits the
		// type.
		critical = (data[offset] & 0x80) != 0;
		type = data[offset] & 0x7f;
		// The length counts the type octet, so the body is length - 1 octets.
		body = java.util.Arrays.copyOfRange(data, offset + 1, offset + length);
		position = 0;
		parsed = false;
		return offset + length;
	}

	/** The subpacket's bytes: length, type and body. */
	public byte[] write() {
		// A subpacket read from bytes is parsed first, so writeFields writes its fields.
		ensureParsed();
		ByteArrayBuilder fields = new ByteArrayBuilder();
		writeFields(fields);
		// Plus one for the type octet.
		int length = fields.length() + 1;
		ByteArrayBuilder out = new ByteArrayBuilder();
		if (length < 192) {
			out.append((char) length);
		} else if (length < 8384) {
			out.append((char) (((length - 192) >> 8) + 192));
			out.append((char) ((length - 192) & 0xff));
		} else {
			out.append((char) 255);
			// Four octets, high first, after the 255 marker.
			for (int shift = 24; shift >= 0; shift -= 8) out.append((char) ((length >> shift) & 0xff));
		}
		out.append((char) (type | (critical ? 0x80 : 0)));
		out.append(fields.getBuffer(), fields.length());
		return out.toByteArray();
	}

	protected void ensureParsed() {
		if (!parsed) {
			parsed = true;
			readFields();
		}
	}

	/** Reads count octets of the body as a big-endian number. */
	protected int readInt(int count) {
		// Reading past the body throws instead of returning part of a number.
		if (position + count > body.length) throw new CryptoException(0, "The subpacket body is too short.");
		int value = 0;
		// Two octets 0x01 0x02 give 258; past 4 octets only the last 4 are kept.
		for (int i = 0; i < count; i++) value = (value << 8) | (body[position++] & 0xff);
		return value;
	}

	/** Appends the rest of the body, or at most max octets of it when max is not negative. */
	protected void readRemaining(ByteArrayBuilder out, int max) {
		int count = body.length - position;
		// A negative max reads the whole rest.
		if (max >= 0) count = Math.min(count, max);
		out.append(java.util.Arrays.copyOfRange(body, position, position + count), count);
		position += count;
	}

	protected abstract void writeFields(ByteArrayBuilder out) throws CryptoException;

	protected abstract void readFields() throws CryptoException;

	/** Starts the shared text over with the subpacket's type and critical flag. */
	@Override
	public String toString() {
		// The shared text is cleared first, so anything appended before is lost.
		text.reset();
		text.append("Subpacket type: ");
		text.append(type);
		text.append(critical ? " (critical)" : "");
		return text.getText();
	}
}
