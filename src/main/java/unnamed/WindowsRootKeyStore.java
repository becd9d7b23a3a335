/*
 * Singleton trust source holding the trusted certificates of the Windows root store, read on first
 * request and cached. KeyStoreRegistry adds it only where Windows stores are supported.
 */
package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;

import java.security.KeyStore;
import java.util.List;

public final class WindowsRootKeyStore
  implements CertificateSource
{
  private static WindowsRootKeyStore instance = null;
  private KeyStoreLoader rootStoreLoader = new KeyStoreLoader();
  private List certificates;
  
  private WindowsRootKeyStore() {}
  
  public static WindowsRootKeyStore getInstance()
  {
    if (instance == null) {
      instance = new WindowsRootKeyStore();
    }
    return instance;
  }
  
  @Override
  public final List getCertificates()
  {
    // Once set, the cache is kept, so later changes to the root store are not seen.
    if (this.certificates == null)
    {
      KeyStore ks = this.rootStoreLoader.loadSystemKeyStore(KeyStoreTypeEnum.WINDOWS_ROOT);
      this.certificates = KeyStoreLoader.getTrustedCertificates(ks);
    }
    return this.certificates;
  }
}
