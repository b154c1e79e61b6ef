package IxteDor;

/**
 * Turns any failure into an unchecked exception that keeps its message and cause.
 */
class Errors {
	static RuntimeException wrap(Throwable e) {
		if (e instanceof RuntimeException) {
			// A runtime exception is returned as it is, so it is never wrapped twice.
			return (RuntimeException) e;
		}
		return new RuntimeException(e.getMessage(), e);
	}
}
