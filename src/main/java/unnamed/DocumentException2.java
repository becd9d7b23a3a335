package unnamed;

/**
 * Unchecked subtype that callers can catch on its own or as SignerException.
 */
public final class DocumentException2 extends SignerException {
	public DocumentException2() {
	}
	
	public DocumentException2(String message, Throwable cause) {
		super(message, cause);
	}
}
