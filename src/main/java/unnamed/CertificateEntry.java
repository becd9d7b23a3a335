/*
 * Wraps a certificate from a file key store's cache and hands every getter except getCertificate
 * to the real entry. That entry is found through FileKeyStore.findEntry on first use. Until it is
 * found, the key, store, alias and password getters return null.
 */
package unnamed;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

public final class CertificateEntry
  extends SigningCertificate {

  private FileKeyStore fileKeyStore;

  private X509Certificate certificate;

  private SigningCertificate delegate;

  public CertificateEntry(
    final FileKeyStore keyStore,
    final X509Certificate certificate) {
    // The superclass fields stay null because every getter except getCertificate is answered by
    // the delegate.
    super(null, null, null, null);
    this.fileKeyStore = keyStore;
    this.certificate = certificate;
  }

  public final KeyStore.PrivateKeyEntry getEntry() {
    if (getDelegate() != null) {
      return getDelegate().getEntry();
    }
    return null;
  }

  public final KeyStore getKeyStore() {
    if (getDelegate() != null) {
      return getDelegate().getKeyStore();
    }
    return null;
  }

  public final String getAlias() {
    if (getDelegate() != null) {
      return getDelegate().getAlias();
    }
    return null;
  }

  public final String getPassword() {
    if (getDelegate() != null) {
      return getDelegate().getPassword();
    }
    return null;
  }

  public final X509Certificate getCertificate() {
    return certificate;
  }

  /**
   * The lookup result is kept only when it is non-null, so a failed lookup runs again on the next
   * call, and that call can trigger a store load again.
   */
  private SigningCertificate getDelegate() {
    if (delegate == null) {
      delegate =
        fileKeyStore.findEntry(certificate);
    }
    return delegate;
  }
}
