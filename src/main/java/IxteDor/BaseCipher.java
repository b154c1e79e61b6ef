package IxteDor;

/**
 * A symmetric cipher's settings: legal key and block sizes, the key, the IV and the modes.
 */
public abstract class BaseCipher {
	protected KeySizeRange[] legalKeySizes;
	protected KeySizeRange[] legalBlockSizes;
	protected int blockSize;
	protected int ivSize;
	protected int keySize;
	protected int paddingMode;
	protected int cipherMode;
	protected byte[] iv;
	protected byte[] key;

	public byte[] getKey() {
		return key == null ? null : key.clone();
	}

	/** A key of a legal size; its size becomes the cipher's key size. */
	public void setKey(byte[] value) throws CipherException {
		// Sizes are checked in bits, so a 16-byte key is 128 bits. A null key throws
		// NullPointerException before the check.
		if (!isLegal(legalKeySizes, value.length * 8)) throw new CipherException("The key size is not valid for this cipher.");
		// Kept as a copy, so later changes to the caller's array do not reach the cipher. getKey
		// and getIV also hand out copies.
		key = value.clone();
		keySize = value.length * 8;
	}

	public byte[] getIV() {
		return iv == null ? null : iv.clone();
	}

	public void setIV(byte[] value) {
		iv = value.clone();
	}

	private static boolean isLegal(KeySizeRange[] ranges, int bits) {
		for (KeySizeRange r : ranges) {
			if (r.allows(bits)) return true;
		}
		return false;
	}

	public abstract void generateKey() throws CipherException;

	public abstract void generateIV() throws CipherException;

	public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CipherException;

	public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CipherException;
}
