/*
 * Offers one shared key store whose certificates come from the loader's getAppleCertificates call.
 * needsLoad asks for a load only while the inherited status is NOT_LOADED. enable and disable flip
 * a removed flag in the inherited settings.
 */
package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.util.List;

public final class AppleKeyStore extends AbstractKeyStore {

  private static AppleKeyStore instance = null;

  private AppleKeyStore() {
    super();
  }

  /**
   * Creates the instance on the first call; every later call returns that same object.
   */
  public static AppleKeyStore getInstance(){
    if(instance == null){
      instance = new AppleKeyStore();
    }
    return instance;
  }

  /**
   * Any status other than NOT_LOADED, such as LOADED or LOADING_FAILED, returns false, so no new
   * load is requested.
   */
  protected final boolean needsLoad() {
    if (status == UserKeyStoreStatusEnum.NOT_LOADED) {
      return true;
    }
    return false;
  }

  protected final KeyStoreLoadResult load() {
    // The result is always LOADED, whatever list the loader returns.
    List certificates = loader.getAppleCertificates();
    return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADED,
      certificates);
  }

  public final String getDisplayName() {
    return DigiMessages.getMessage(
      "digiSigner.dialog.signPdf.common.appleKeyStore.label");
  }

  public final KeyStoreTypeEnum getType() {
    return KeyStoreTypeEnum.APPLE;
  }

  protected final String getIdentifier() {
    // The id is computed from the enum constant's text, so it does not change between runs.
    return Integer.toString(Math.abs(computeId(
      KeyStoreTypeEnum.APPLE.toString())));
  }

  /**
   * Writing "false" marks the store as present; disable writes "true" under the same key.
   */
  public final void enable() {
    settings
      .setProperty("keyStore.appleKeyStoreRemoved",
        "false");
  }

  public final void disable() {
    settings
      .setProperty("keyStore.appleKeyStoreRemoved",
        "true");
  }

  /**
   * The hash depends only on the type name, so every instance hashes alike. This matches equals,
   * which treats any two objects of this exact class as equal.
   */
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result =
      prime * result
        + KeyStoreTypeEnum.APPLE.toString()
          .hashCode();
    return result;
  }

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
    return true;
  }
}
