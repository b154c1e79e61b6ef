package IxteDor;

/**
 * Builds the errors of table operations.
 */
class OperationErrors {
	static OperationException create(int code, String message) {
		return new OperationException(code, message);
	}

	static OperationException create(int code, ErrorCategory category, String message, Object... args) {
		return new OperationException(code, SqlErrors.format(message, args));
	}
}
