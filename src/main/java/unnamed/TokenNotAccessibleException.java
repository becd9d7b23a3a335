package unnamed;

/**
 * Thrown when specified token is not accessible (e.g. smart card with X509 certificate and private key attached).
 */
public final class TokenNotAccessibleException extends SignerException {
    public TokenNotAccessibleException() {
        super();
    }

    /**
     * The cause holds the provider or key store failure that showed the token is unreachable.
     */
    public TokenNotAccessibleException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
