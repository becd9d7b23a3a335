package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.io.File;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the user key stores: loads once on demand, keeps the entries and their certificates in
 * a cache file named by the store's identifier.
 */
public abstract class AbstractKeyStore implements UserKeyStore, Comparable {

  protected int id;

  protected UserKeyStoreStatusEnum status = UserKeyStoreStatusEnum.NOT_LOADED;

  protected AppSettings settings = AppSettings.getInstance();

  protected KeyStoreLoader loader = new KeyStoreLoader();

  /**
   * the signing certificates of the last load
   */
  private List entries;

  protected abstract KeyStoreLoadResult load();

  protected abstract String getIdentifier();

  protected boolean needsLoad() {
    return status == UserKeyStoreStatusEnum.NOT_LOADED;
  }

  protected void ensureLoaded() {
    if (status == UserKeyStoreStatusEnum.LOADED || !needsLoad()) {
      return;
    }
    KeyStoreLoadResult result = load();
    status = result.status;
    entries = result.certificates;
    if (status == UserKeyStoreStatusEnum.LOADED) {
      loader.saveCertificates(getCertificates(), getCacheFile(), KeyStoreTypeEnum.JKS, "very_secret_password");
    }
  }

  public List getEntries() {
    ensureLoaded();
    return entries;
  }

  public void reload() {
    status = UserKeyStoreStatusEnum.NOT_LOADED;
    entries = null;
  }

  /**
   * The X509 certificates of the loaded entries, else those of the cache file, else null. Never
   * prompts.
   */
  public List getCertificates() {
    if (entries == null) {
      return getCacheFile().exists() ? getX509Certificates() : null;
    }
    List certificates = new ArrayList();
    Iterator iterator = entries.iterator();
    while (iterator.hasNext()) {
      certificates.add(((SigningCertificate) iterator.next()).getCertificate());
    }
    return certificates;
  }

  public Provider getProvider() {
    return null;
  }

  protected static int computeId(String value) {
    return value.hashCode();
  }

  protected File getCacheFile() {
    return new File(settings.getAppDataDir(), getIdentifier() + ".jks");
  }

  protected List getX509Certificates() {
    return loader.loadTrustedCertificatesFromFile(getCacheFile(), KeyStoreTypeEnum.JKS, "very_secret_password");
  }

  public int compareTo(Object o) {
    return id - ((AbstractKeyStore) o).id;
  }
}
