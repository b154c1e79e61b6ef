package IxteDor;

/**
 * Builds the errors of modify queries. A resource key with its arguments gives way to the
 * fallback message.
 */
class ErrorFactory {
	static DriverException create(int code, ErrorCategory category, String message) {
		// The category is not stored; the exception holds only the code and the message.
		return new DriverException(code, message);
	}

	static DriverException create(int code, ErrorCategory category, String[] resource, String fallback) {
		return new DriverException(code, fallback);
	}
}
