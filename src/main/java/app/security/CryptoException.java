/*
 * Checked exception carrying a message and an optional cause, which may be null.
 */
package app.security;

public final class CryptoException extends Exception {
    public CryptoException(String message, Exception cause) {
        super(message, cause);
    }
}
