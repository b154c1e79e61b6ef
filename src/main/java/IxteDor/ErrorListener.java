package IxteDor;

/**
 * Receives log lines and errors; level 0 is an error, 5 a message.
 */
public interface ErrorListener {
	/**
	 * The message is an Object; the listener decides how to render it.
	 */
	void log(int level, LogCategory category, Object message);

	void onError(int code, String message);
}
