/*
 * Obtains a SPNEGO/Kerberos token by passing a fresh instance as the callback to
 * GssTokenProvider.initiate. The instance reports the mechanism and name type, keeps a copy of the
 * token given to handleToken, and writes log lines to an optional buffer. getSpnegoToken then
 * returns the captured token or fails.
 */
package IxteDor;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

            class SpnegoTokenBuilder extends GssTokenProvider {

                /**
                 * SPNEGO mechanism OID. If it cannot be built it stays null, and getMechOid
                 * returns null.
                 */
                private static Oid mechOid = null;
                static {
                    try {
                        mechOid = new Oid("1.3.6.1.5.5.2");
                    } catch (GSSException ex) {
                        // just ignore
                    }
                }

                /**
                 * Set only by handleToken, and each getSpnegoToken call uses a new instance, so
                 * tokens do not carry over between calls.
                 */
                private byte[] token = null;

                private StringBuffer log = null;

                @Override
                public Oid getMechOid() {
                    return mechOid;
                }

                // A service principal is named as a Kerberos user name; GSS refuses the mechanism
                // OID as a name type.
                @Override
                public Oid getNameType() {
                    return GSSName.NT_USER_NAME;
                }

                @Override
                public byte[] handleToken(byte[] tokenValue) {
                    // A copy is kept so later changes to the caller's array do not alter the
                    // token.
                    token = ByteUtils.copy(tokenValue);

                    return null;
                }

                @Override
                public void appendLine(String txt) {
                    // With a null buffer, lines are dropped.
                    if (log != null)
                        log.append(txt).append("\r\n");
                }

                public static byte[] getSpnegoToken(String user, String password, String domain, String host,
                                                    String servicePrincipal, String jgssProvider, String loginProvider, boolean gssDebug, StringBuffer log) {
                    SpnegoTokenBuilder tokenBuilder = new SpnegoTokenBuilder();

                    tokenBuilder.log = log;

                    GssTokenProvider.initiate(tokenBuilder, user, password, domain, host,
                            servicePrincipal, jgssProvider, loginProvider, gssDebug);

                    // An empty token is treated like a missing one. CryptoException is unchecked,
                    // since this method declares no throws clause.
                    if ((tokenBuilder.token == null) || (tokenBuilder.token.length <= 0)) {
                        throw new CryptoException(0, "Cannot get SPNEGO/Kerberos authentication token.");
                    }

                    return tokenBuilder.token;
                }
            }
