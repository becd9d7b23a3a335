package unnamed;

import java.security.KeyStore;
import java.util.List;

/**
 * A certificate source backed by the key store the loader provides,
 * holding its trusted certificates.
 */
public final class SystemTrustStore
  implements CertificateSource {

  private static SystemTrustStore instance = null;

  /**
   * cached list of certificates
   */
  private List certificates;

  /**
   * the key store loader used by this class
   */
  private KeyStoreLoader loader;

  private SystemTrustStore() {
    super();
    loader = new KeyStoreLoader();
  }

  public static SystemTrustStore getInstance() {
    if (instance == null) {
      instance = new SystemTrustStore();
    }
    return instance;
  }

  public final List getCertificates() {
    // The list is loaded once and then cached. If the loader returns null, the next call tries
    // again.
    if (certificates == null) {
      KeyStore cacertsKeyStore = loader
        .getCacertsKeyStore();
      certificates = KeyStoreLoader
        .getTrustedCertificates(cacertsKeyStore);
    }
    return certificates;
  }

}
