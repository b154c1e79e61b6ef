package IxteDor;

/**
 * The policies a store can use.
 */
class SecurityPolicies {
	/** Accepts the downloaded data as it is. */
	static final SecurityPolicy DEFAULT = new SecurityPolicy() {
		public boolean isEnabled() {
			return true;
		}

		public void handle(ErrorListener listener, byte[] data, CloudClient client, boolean[] outAbort) {
			// Never aborts; the data is left as it is and the listener is not called.
			outAbort[0] = false;
		}
	};
}
