package unnamed;

/**
 * Thrown when specified token is locked.
 */
public final class TokenLockedException extends SignerException {
    public TokenLockedException() {
        super();
    }

    /**
     * The cause holds the key store failure that this exception was mapped from.
     */
    public TokenLockedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
