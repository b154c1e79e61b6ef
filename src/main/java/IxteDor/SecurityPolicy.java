package IxteDor;

/**
 * Decides what happens to data a client downloads.
 */
interface SecurityPolicy {
	boolean isEnabled();

	/**
	 * outAbort[0] holds the policy's answer, so the array needs at least one element.
	 */
	void handle(ErrorListener listener, byte[] data, CloudClient client, boolean[] outAbort);
}
