package IxteDor;

/**
 * Raised when a bundled resource cannot be read.
 */
public class ResourceException extends BaseException {
	ResourceException(int errorCode, String message) {
		super(errorCode, message);
	}
}
