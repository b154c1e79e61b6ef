package IxteDor;

import javax.crypto.Cipher;

/**
 * The cipher a component works with; it starts unset and reset unsets it again.
 */
class CipherEngine {
	private Cipher cipher;

	public void reset() {
		// Leaves the engine as it starts, with no cipher.
		cipher = null;
	}
}
