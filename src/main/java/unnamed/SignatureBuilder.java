package unnamed;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Both constructors pass only the document on to FileFilters.
 */
public final class SignatureBuilder extends FileFilters {
	public SignatureBuilder(SignableDocument document, PrivateKey privateKey,
			Certificate[] certificateChain, SignatureField sigField) {
		super(document);
	}
	
	public SignatureBuilder(SignableDocument document, PrivateKey privateKey,
			Certificate[] certificateChain, SigningOptions options) {
		super(document);
	}
}
