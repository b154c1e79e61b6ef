package IxteDor;

/**
 * Raised when bytes cannot be turned into text or back.
 */
class EncodingException extends BaseException {
	EncodingException(Throwable cause, String message) {
		// The error code is always 0; the cause carries the detail.
		super(cause, 0, message);
	}
}
