package unnamed;

/**
 * Thrown when the user cancels a password prompt.
 */
public final class UserCanceledException extends AuthenticationException {
    public UserCanceledException(final String message) {
        super(message);
    }
}
