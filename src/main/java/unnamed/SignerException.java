/*
 * Unchecked base exception for signing errors; the CRL, OCSP and timestamping exceptions extend
 * it.
 */
package unnamed;

public class SignerException extends RuntimeException {
	public SignerException() {
	}
	
	public SignerException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SignerException(String message) {
		super(message);
	}
	
	public SignerException(Throwable cause) {
		super(cause);
	}
}
