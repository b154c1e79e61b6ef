package IxteDor;

/**
 * Raised by access filters.
 */
class FilterException extends BaseException {
	FilterException(int errorCode, String message) {
		// BaseException keeps the error code and the message.
		super(errorCode, message);
	}
}
