package IxteDor;

/**
 * Raised by components and codecs.
 */
class ComponentException extends CryptoException {
	/**
	 * Unchecked through CryptoException, so callers need not declare it.
	 */
	ComponentException(int errorCode, String message) {
		super(errorCode, message);
	}
}
