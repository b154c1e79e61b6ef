package IxteDor;

/**
 * Raised by ciphers for bad settings, keys or IVs.
 */
class CipherException extends CryptoException {
	CipherException(String message) {
		// The code is always 0, so only the message tells failures apart.
		super(0, message);
	}
}
