package IxteDor;

import java.security.cert.X509Certificate;

/**
 * Decides whether the certificate chain a server presents is trusted; handed in by callers.
 */
public interface PeerVerifier {
	/**
	 * Returns true when the chain is accepted for the given host.
	 */
	boolean verify(String host, X509Certificate[] chain);
}
