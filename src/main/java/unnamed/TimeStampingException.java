/*
 * Unchecked SignerException subtype with a no-arg and a message-with-cause constructor.
 */
package unnamed;

public final class TimeStampingException extends SignerException {
	public TimeStampingException() {
	}
	
	public TimeStampingException(String message, Throwable cause) {
		super(message, cause);
	}
}
