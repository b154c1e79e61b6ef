/*
 * Error type with a code and message, and optionally a cause; both constructors pass straight to
 * BaseException.
 */
package IxteDor;

class ServiceDeskException extends BaseException {
	ServiceDeskException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}
	
	ServiceDeskException(Throwable cause, int errorCode, String errorMessage) {
		super(cause, errorCode, errorMessage);
	}
}
