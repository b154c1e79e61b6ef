package IxteDor;

/**
 * Key bytes with the format they are written in.
 */
class KeyMaterial extends DataBuffer {
	private int format;

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	@Override
	public void clear() {
		super.clear();
		// The format is reset together with the bytes, so a cleared buffer keeps no old format.
		format = 0;
	}
}
