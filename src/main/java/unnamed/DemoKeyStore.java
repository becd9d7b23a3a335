/*
 * Provides one shared PKCS12 key store, read from a classpath resource with a fixed password, so
 * the user is never prompted. The resource URL identifies it and decides equality. enable and
 * disable toggle a removed flag in the settings. getCertificates calls getEntries before it
 * returns the inherited list.
 */
package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.net.URL;
import java.util.List;

public final class DemoKeyStore
  extends AbstractKeyStore {

  private static final KeyStoreTypeEnum type =
    KeyStoreTypeEnum.PKCS12;

  private static DemoKeyStore instance = null;

  /**
   * the url of this demo key store
   */
  private URL url;

  private DemoKeyStore() {
    super();
    // getResource returns null when the resource is absent; hashCode and equals handle that case,
    // but getIdentifier dereferences url and needs it to be present.
    url = getClass()
      .getResource(
        "/com/digisigner/gui/common/demoKeyStore.pfx");
  }

  public static DemoKeyStore getInstance() {
    if (instance == null) {
      instance = new DemoKeyStore();
    }
    return instance;
  }

  @Override
  protected final KeyStoreLoadResult load() {
    // No password dialog is involved; the result is LOADED with whatever list the loader returns.
    List certificates =
      loader.loadCertificatesFromUrl(url, type,
          "very_secret_password");
    return new KeyStoreLoadResult(
      UserKeyStoreStatusEnum.LOADED,
      certificates);
  }

  /**
   * The demo store needs no password, so it is loaded for verification as well.
   */
  @Override
  public final List getCertificates() {
    // This call is made only for its side effect, and its return value is discarded. It must run
    // before the inherited list is read.
    getEntries();
    return super.getCertificates();
  }

  @Override
  public final String getDisplayName() {
    return DigiMessages.getMessage(
      "digiSigner.dialog.signPdf.common.demoKeyStore.label");
  }

  @Override
  protected final String getIdentifier() {
    // The identifier is the absolute value of computeId over the URL text, so it stays the same as
    // long as the resource location does.
    return Integer
      .toString(Math.abs(computeId(url.toExternalForm())));
  }

  @Override
  public final void enable() {
    settings.setProperty(
      "keyStore.demoKeyStoreRemoved",
      "false");
  }

  @Override
  public final void disable() {
    settings.setProperty(
      "keyStore.demoKeyStoreRemoved",
      "true");
  }

  @Override
  public final KeyStoreTypeEnum getType() {
    return type;
  }

  @Override
  public final int hashCode() {
    // hashCode and equals both use only url, so two instances are equal exactly when their URLs
    // are equal or both are null.
    final int prime = 31;
    int result = 1;
    result =
      prime
        * result
        + ((url == null) ? 0
          : url.hashCode());
    return result;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    DemoKeyStore other =
      (DemoKeyStore) obj;
    if (url == null) {
      if (other.url != null) {
        return false;
      }
    }
    else if (!url.equals(other.url)) {
      return false;
    }

    return true;
  }

}
