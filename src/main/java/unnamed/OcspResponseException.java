/*
 * Unchecked SignerException subtype with a no-arg and a cause-only constructor.
 */
package unnamed;

public final class OcspResponseException extends SignerException {
	public OcspResponseException() {
	}
	
	public OcspResponseException(Throwable cause) {
		super(cause);
	}
}
