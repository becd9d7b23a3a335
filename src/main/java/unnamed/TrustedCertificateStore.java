package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * A key store that contains the trusted certificates added by the user.
 */
public final class TrustedCertificateStore
  implements CertificateSource {

  private static TrustedCertificateStore instance = null;

  /**
   * name of the trusted certificate file
   */
  private static String fileName = "trustedCertificates.jks";

  /**
   * cached list of certificates
   */
  private List certificates;

  /**
   * the key store loader used by this class
   */
  private KeyStoreLoader loader;

  /**
   * the currently used app settings
   */
  private AppSettings settings;

  /**
   * the trusted key store file.
   */
  private File file;

  private TrustedCertificateStore() {
    super();
    settings = AppSettings.getInstance();
    loader = new KeyStoreLoader();
  }

  public static TrustedCertificateStore getInstance() {
    if (instance == null) {
      instance = new TrustedCertificateStore();
    }
    return instance;
  }

  /**
   * Returns the cached list itself, so certificates added later show up in it. A missing file
   * gives an empty list.
   */
  public final List getCertificates() {
    if (certificates == null) {
      File trustedKeyStore = getFile();
      // The JKS file is read with the password it is saved with.
      if (trustedKeyStore.exists()) {
        certificates = loader
          .loadTrustedCertificatesFromFile(
              trustedKeyStore,
              KeyStoreTypeEnum.JKS,
              "very_secret_password");
      }
      else {
        certificates = new ArrayList();
      }
    }
    return certificates;
  }

  public final void addCertificate(
    final X509Certificate certificate) {
    // The file is deleted and rewritten with the whole list each time.
    File trustedKeyStore = getFile();
    if (trustedKeyStore.exists()) {
      trustedKeyStore.delete();
    }
    // Appends to the list cached by getCertificates, which must have run first.
    certificates.add(certificate);
    loader.saveCertificates(certificates,
      trustedKeyStore, KeyStoreTypeEnum.JKS,
      "very_secret_password");
  }

  /**
   * Resolved once under the app data directory and reused after that.
   */
  private File getFile() {
    if (file == null) {
      String keyStorePath =
        settings.getAppDataDir();
      File keyStoreDir =
        new File(keyStorePath);
      file = new File(keyStoreDir, fileName);
    }
    return file;
  }
}
