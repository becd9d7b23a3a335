/*
 * Unchecked SignerException subtype with a no-arg and a message-with-cause constructor.
 */
package unnamed;

public final class CrlException extends SignerException {
	public CrlException() {
	}
	
	public CrlException(String message, Throwable cause) {
		super(message, cause);
	}
}
