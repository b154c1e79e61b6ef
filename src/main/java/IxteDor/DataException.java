/*
 * Marks failures while data is read; its two constructors pass code, message and cause upward.
 */
package IxteDor;

/**
 * Raised while data is read.
 */
class DataException extends DriverException {
	DataException(int errorCode, String message) {
		super(errorCode, message);
	}

	DataException(Throwable cause, int errorCode, String message) {
		super(cause, errorCode, message);
	}
}
