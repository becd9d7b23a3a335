/*
 * A final SignerException subtype, built either empty or with a message and cause.
 */
package unnamed;

public final class AlgorithmNotSupportedException extends SignerException {
	public AlgorithmNotSupportedException() {
	}
	
	public AlgorithmNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}
}
