package IxteDor;

/**
 * Handles the data of a download that the security policy did not take.
 */
class FileDownloader {
	/** An aborted download is not kept; the listener is told. */
	static void save(ErrorListener listener, String filter, String name, byte[] data, boolean abort) {
		// Without a listener, a refused download is not reported at all.
		if (abort && listener != null) listener.log(5, LogCategory.DEFAULT, "The download of " + name + " was refused.");
	}
}
