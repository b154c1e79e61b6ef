/*
 * Checks that SslSocketFactoryHolder hands back a stored socket factory only when asked with the
 * same boolean flag and the same PeerVerifier.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import javax.net.ssl.SSLSocketFactory;
import org.junit.jupiter.api.Test;

class SslSocketFactoryHolderTest {
	@Test
	void reusesAFactoryOnlyForTheSameFlagAndVerifier() throws Exception {
		// The two verifiers behave alike but are separate lambda objects, so the checks below show
		// matching goes by the instance, not by behaviour.
		PeerVerifier trusting = (host, chain) -> true, other = (host, chain) -> true;
		SslSocketFactoryHolder holder = new SslSocketFactoryHolder();
		// Before anything is stored, no query matches.
		assertFalse(holder.matches(true, trusting));
		SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		holder.store(factory, true, trusting);
		assertTrue(holder.matches(true, trusting));
		assertFalse(holder.matches(false, trusting));
		assertFalse(holder.matches(true, other));
		assertSame(factory, holder.getSocketFactory());
	}
}
