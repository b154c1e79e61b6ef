package IxteDor;

/**
 * Raised while a query is built or a value in it is parsed.
 */
class QueryException extends DataException {
	/**
	 * The error code and message pass unchanged to DataException.
	 */
	QueryException(int errorCode, String message) {
		super(errorCode, message);
	}

	QueryException(Throwable cause, int errorCode, String message) {
		super(cause, errorCode, message);
	}
}
