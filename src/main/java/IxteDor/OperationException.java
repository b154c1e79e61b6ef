package IxteDor;

/**
 * Raised by table operations.
 */
class OperationException extends BaseException {
	OperationException(int errorCode, String message) {
		super(errorCode, message);
	}

	OperationException(Throwable cause, int errorCode, String message) {
		super(cause, errorCode, message);
	}
}
