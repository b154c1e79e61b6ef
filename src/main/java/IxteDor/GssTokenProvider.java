package IxteDor;

import java.security.PrivilegedExceptionAction;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Runs a GSS exchange for a user: a JAAS login with the user's password, then a security context
 * for a service, whose tokens go to handleToken until it gives no reply or the context is
 * established.
 */
abstract class GssTokenProvider {
	public abstract Oid getMechOid();

	/** The name type of a service principal given by name. */
	public abstract Oid getNameType();

	public abstract byte[] handleToken(byte[] token);

	public abstract void appendLine(String line);

	/**
	 * Logs user in at realm domain through the login module loginProvider (the JDK's Kerberos module
	 * when empty) and starts a context for servicePrincipal, or for the HTTP service on host.
	 */
	static void initiate(GssTokenProvider p, String user, String password, String domain, String host, String servicePrincipal,
			String jgssProvider, String loginProvider, boolean gssDebug) {
		if (gssDebug) {
			// These system properties turn on debug output for the whole JVM and are never turned
			// back off.
			System.setProperty("sun.security.krb5.debug", "true");
			System.setProperty("sun.security.jgss.debug", "true");
		}
		String module = Util.isNullOrEmpty(loginProvider) ? "com.sun.security.auth.module.Krb5LoginModule" : loginProvider;
		String principal = Util.isNullOrEmpty(domain) ? user : user + "@" + domain;
		Map<String, String> options = new HashMap<String, String>();
		// refreshKrb5Config rereads the Kerberos configuration at each login, and storeKey=false
		// keeps the long-term key out of the Subject.
		options.put("refreshKrb5Config", "true");
		options.put("storeKey", "false");
		if (gssDebug) options.put("debug", "true");
		// Every application name gets the same single REQUIRED entry, so no JAAS configuration
		// file is needed.
		Configuration jaas = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] {
						new AppConfigurationEntry(module, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		try {
			// The callback handler answers the login module's prompts with the principal and the
			// password.
			LoginContext login = new LoginContext("", new Subject(), callbacks -> {
				for (javax.security.auth.callback.Callback c : callbacks) {
					if (c instanceof NameCallback) ((NameCallback) c).setName(principal);
					if (c instanceof PasswordCallback) ((PasswordCallback) c).setPassword(password.toCharArray());
				}
			}, jaas);
			login.login();
			p.appendLine("Logged in as " + principal);
			// The context is created as the logged-in Subject so that JGSS can find its Kerberos
			// credentials.
			Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<Void>) () -> {
				GSSManager manager = GSSManager.getInstance();
				// The named provider is put first for this mechanism only.
				if (!Util.isNullOrEmpty(jgssProvider)) manager.addProviderAtFront(Security.getProvider(jgssProvider), p.getMechOid());
				// Without a service principal, the target is the host-based service HTTP@host.
				GSSName target = Util.isNullOrEmpty(servicePrincipal) ? manager.createName("HTTP@" + host, GSSName.NT_HOSTBASED_SERVICE)
						: manager.createName(servicePrincipal, p.getNameType());
				p.appendLine("Service name: " + target);
				GSSContext context = manager.createContext(target, p.getMechOid(), null, GSSContext.DEFAULT_LIFETIME);
				// The first call to initSecContext takes an empty token.
				byte[] in = new byte[0];
				while (!context.isEstablished()) {
					byte[] out = context.initSecContext(in, 0, in.length);
					p.appendLine("Token of " + (out == null ? 0 : out.length) + " bytes");
					// With no token to send, the exchange stops whether or not the context is
					// established.
					if (out == null) break;
					in = p.handleToken(out);
					// A null reply from handleToken also ends the loop, even before the context is
					// established.
					if (in == null) break;
				}
				context.dispose();
				return null;
			});
			login.logout();
		} catch (java.security.PrivilegedActionException e) {
			// Failures inside doAs arrive wrapped, so the cause is reported as the GSS error.
			throw new SpnegoAuthException(e.getCause(), 0, "GSS exchange failed: " + e.getCause().getMessage());
		} catch (Exception e) {
			// Every other failure, including the login itself, is reported as a Kerberos login
			// failure.
			throw new SpnegoAuthException(e, 0, "Kerberos login failed: " + e.getMessage());
		}
	}
}
