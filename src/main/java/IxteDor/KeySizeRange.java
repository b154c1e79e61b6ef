package IxteDor;

/**
 * Legal sizes in bits: from min to max in steps of skip (0 for a single size).
 */
class KeySizeRange {
	final int min;
	final int max;
	final int skip;

	KeySizeRange(int min, int max, int skip) {
		this.min = min;
		this.max = max;
		this.skip = skip;
	}

	boolean allows(int bits) {
		if (bits < min || bits > max) return false;
		// Min 128, max 256 and skip 64 allow 128, 192 and 256, while skip 0 allows only min.
		return skip == 0 ? bits == min : (bits - min) % skip == 0;
	}
}
