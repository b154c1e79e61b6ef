package IxteDor;

/**
 * Checked exception with a numeric error code; the root of the driver's exceptions.
 */
class BaseException extends Exception {
	private final int errorCode;

	BaseException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * The cause is chained as with Exception(message, cause), and the code is kept beside it.
	 */
	BaseException(Throwable cause, int errorCode, String message) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
