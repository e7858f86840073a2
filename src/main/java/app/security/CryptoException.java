package app.security;

/**
 * Checked wrapper for key and cipher failures. The cause may be null.
 */
public final class CryptoException extends Exception {
    public CryptoException(String str, Exception exc) {
        super(str, exc);
    }
}
