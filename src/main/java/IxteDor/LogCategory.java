package IxteDor;

/**
 * Categories of log lines.
 */
public enum LogCategory {
	/**
	 * This is the single category, and FileDownloader logs under it.
	 */
	DEFAULT
}
