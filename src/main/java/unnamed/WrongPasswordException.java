package unnamed;

/**
 * Thrown to indicate that user provided wrong password (e.g. for key store).
 */
public final class WrongPasswordException extends SignerException {
    public WrongPasswordException() {
    }

    /**
     * The cause holds the I/O or key store failure that revealed the wrong password.
     */
    public WrongPasswordException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
