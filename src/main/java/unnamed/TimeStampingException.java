package unnamed;

/**
 * Unchecked subtype that callers can catch on its own or as SignerException.
 */
public final class KeyStoreAccessException extends SignerException {
	public KeyStoreAccessException() {
	}
	
	public KeyStoreAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
