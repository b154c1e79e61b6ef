package IxteDor;

/**
 * Raised by the object-store client; code 600 means the object does not exist.
 */
class CloudException extends BaseException {
	CloudException(int errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * Wraps a lower-level failure and keeps it as the cause.
	 */
	CloudException(Throwable cause, int errorCode, String message) {
		super(cause, errorCode, message);
	}
}
