package IxteDor;

/**
 * Unchecked exception of the security parts, with a numeric error code.
 */
class CryptoException extends RuntimeException {
	private final int errorCode;

	/**
	 * Unchecked, so the code travels without throws clauses.
	 */
	CryptoException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	CryptoException(Throwable cause, int errorCode, String message) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
