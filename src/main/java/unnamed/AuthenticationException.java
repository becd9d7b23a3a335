package unnamed;

/**
 * Thrown when a key store login fails or is refused.
 */
public class AuthenticationException extends SignerException {
    public AuthenticationException(final String message) {
        super(message);
    }

    public AuthenticationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
