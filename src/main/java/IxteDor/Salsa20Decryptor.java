package IxteDor;

/**
 * Salsa20 decryption: the same keystream as encryption, XORed again.
 */
class Salsa20Decryptor extends Salsa20Encryptor {
	/**
	 * Decryption is the same XOR, so only the type differs.
	 */
	Salsa20Decryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, long counter, int rounds, int position)
			throws CipherException {
		super(key, iv, cipherMode, paddingMode, counter, rounds, position);
	}
}
