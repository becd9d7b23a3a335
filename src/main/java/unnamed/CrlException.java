package unnamed;

/**
 * Unchecked subtype that callers can catch on its own or as SignerException.
 */
public final class CertificateSetupException extends SignerException {
	public CertificateSetupException() {
	}
	
	public CertificateSetupException(String message, Throwable cause) {
		super(message, cause);
	}
}
