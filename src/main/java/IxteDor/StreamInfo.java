package IxteDor;

/**
 * The name and length of a stream a component reads.
 */
class StreamInfo {
	String name;
	/**
	 * Set directly by package code; the defaults are null and 0.
	 */
	long length;
}
