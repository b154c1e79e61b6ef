/*
 * Starts an embedded Kerberos KDC once for the class, creates a user principal and a service
 * principal, and exports the service key to a keytab. The tests check that
 * SpnegoTokenBuilder.getSpnegoToken logs in as the user and returns a token that a GSS acceptor,
 * logged in from the keytab, accepts as that user. The KDC's work directory also receives the
 * krb5.conf the JVM is pointed to through a system property, so the builder and the acceptor reach
 * the same realm and port.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpnegoTokenBuilderTest {
	private static final String REALM = "EXAMPLE.COM", SERVICE = "HTTP/localhost@" + REALM;
	private static SimpleKdcServer kdc;
	private static File keytab;

	@BeforeAll
	static void startKdc() throws Exception {
		File dir = Files.createTempDirectory("kdc").toFile();
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcRealm(REALM);
		kdc.setKdcHost("127.0.0.1");
		kdc.setAllowUdp(false);
		// Binding an ephemeral socket and closing it picks a free TCP port for the KDC; UDP is
		// turned off, so all traffic uses that port.
		try (ServerSocket s = new ServerSocket(0)) {
			kdc.setKdcTcpPort(s.getLocalPort());
		}
		kdc.init();
		kdc.start();
		kdc.createPrincipal("alice", "wonderland");
		kdc.createPrincipal("HTTP/localhost", "service-secret");
		keytab = new File(dir, "http.keytab");
		kdc.exportPrincipal("HTTP/localhost", keytab);
		// Kerberos logins in this JVM read their realm and KDC address from this file, so it has
		// to name the KDC just started.
		System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getAbsolutePath());
	}

	@AfterAll
	static void stopKdc() throws Exception {
		kdc.stop();
	}

	/** The user the service's acceptor finds in the token, logged in with the service's key. */
	private static String accept(byte[] token) throws Exception {
		// A login configuration built in code returns one required Krb5 login entry for any name.
		// It reads the service key from the keytab without prompting, as acceptor only, and
		// rereads the Kerberos configuration.
		Configuration keytabLogin = new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("useKeyTab", "true", "storeKey", "true", "keyTab",
								keytab.getAbsolutePath(), "principal", SERVICE, "isInitiator", "false", "doNotPrompt", "true", "refreshKrb5Config", "true")) };
			}
		};
		LoginContext login = new LoginContext("", new Subject(), null, keytabLogin);
		login.login();
		// The GSS calls run as the logged-in subject, so the accept-only credential is drawn from
		// the service key stored at login.
		return Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<String>) () -> {
			GSSManager manager = GSSManager.getInstance();
			GSSCredential credential = manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, new Oid("1.3.6.1.5.5.2"),
					GSSCredential.ACCEPT_ONLY);
			GSSContext context = manager.createContext(credential);
			// A single accept call must complete the context, and the name it reports is the
			// client principal carried in the token.
			context.acceptSecContext(token, 0, token.length);
			assertTrue(context.isEstablished());
			return context.getSrcName().toString();
		});
	}

	@Test
	void givesATokenTheServiceAcceptsAsTheUser() throws Exception {
		StringBuffer log = new StringBuffer();
		// The service principal is given in full, and the log buffer's first line, ended by CRLF,
		// names the principal that logged in.
		byte[] token = SpnegoTokenBuilder.getSpnegoToken("alice", "wonderland", REALM, "localhost", SERVICE, null, null, false, log);
		assertEquals("alice@" + REALM, accept(token));
		assertTrue(log.toString().startsWith("Logged in as alice@" + REALM + "\r\n"), log.toString());

		// With an empty service argument the host alone still reaches the same service, and a null
		// log buffer is accepted.
		token = SpnegoTokenBuilder.getSpnegoToken("alice", "wonderland", REALM, "localhost", "", null, "", false, null);
		assertEquals("alice@" + REALM, accept(token));
	}

	@Test
	void aWrongPasswordIsRefused() {
		// A wrong password fails at the Kerberos login and is thrown as SpnegoAuthException with a
		// message starting "Kerberos login failed".
		SpnegoAuthException e = assertThrows(SpnegoAuthException.class,
				() -> SpnegoTokenBuilder.getSpnegoToken("alice", "guess", REALM, "localhost", SERVICE, null, null, false, null));
		assertTrue(e.getMessage().startsWith("Kerberos login failed"), e.getMessage());
	}
}
