package unnamed;

/**
 * Subtype that carries only a cause and no message of its own.
 */
public final class WrappedSignerException extends SignerException {
	public WrappedSignerException() {
	}
	
	public WrappedSignerException(Throwable cause) {
		super(cause);
	}
}
