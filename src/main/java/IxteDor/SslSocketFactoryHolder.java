/*
 * Keeps one SSL socket factory together with the host-verification flag and peer verifier it was
 * stored with, so a caller can reuse it when both settings match.
 */
package IxteDor;

import javax.net.ssl.SSLSocketFactory;

class SslSocketFactoryHolder {
	private SSLSocketFactory socketFactory = null;
	private PeerVerifier peer = null;
	private boolean hostVerify = false;

	public SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}

	public boolean matches(boolean verifyHost, PeerVerifier verifyPeer) {
		// The peer verifier is compared by identity, and an empty holder never matches.
		return (socketFactory != null) && (hostVerify == verifyHost) && peer == verifyPeer;
	}

	public void store(SSLSocketFactory factory, boolean verifyHost, PeerVerifier verifyPeer)
			throws CloneNotSupportedException {
		// All three fields are replaced together, so a match always refers to the settings the
		// factory was stored with.
		socketFactory = factory;
		hostVerify = verifyHost;
		peer = verifyPeer;
	}
}
