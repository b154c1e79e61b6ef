/*
 * Modify-query failure with a numeric code; both constructors pass code, message and optional
 * cause to OperationException.
 */
package IxteDor;

/**
 * Raised by modify queries.
 */
class DriverException extends OperationException {
	DriverException(int errorCode, String message) {
		super(errorCode, message);
	}

	DriverException(Throwable cause, int errorCode, String message) {
		super(cause, errorCode, message);
	}
}
