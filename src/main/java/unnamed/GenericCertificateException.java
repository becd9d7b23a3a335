package unnamed;

/**
 * Thrown to indicate that signer failed to work with certificate.
 */
public final class GenericCertificateException extends SignerException {
}
