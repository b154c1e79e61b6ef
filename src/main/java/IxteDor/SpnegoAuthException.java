/*
 * Marks a CryptoException raised during SPNEGO authentication, optionally wrapping its cause.
 */
package IxteDor;

class SpnegoAuthException extends CryptoException {

    SpnegoAuthException(int errorCode, String message) {
        super(errorCode, message);
    }

    SpnegoAuthException(Throwable e, int errorCode, String message) {
        super(e, errorCode, message);
    }
}
