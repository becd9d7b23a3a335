/*
 * Singleton for the current user's Windows certificate store. enable and disable only flip the
 * windowsMyKeyStoreRemoved setting, which KeyStoreRegistry reads when it is constructed. Equality
 * is by class, so any two instances are equal and share one fixed hash.
 */
package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.util.List;

public final class WindowsKeyStore
  extends AbstractKeyStore
{
  private static WindowsKeyStore instance = null;
  
  private WindowsKeyStore() {}
  
  public static WindowsKeyStore getInstance()
  {
    if (instance == null) {
      instance = new WindowsKeyStore();
    }
    return instance;
  }
  
  @Override
  protected final boolean needsLoad()
  {
    // As in Pkcs11KeyStore, loading is allowed again from NOT_LOADED or LOADED.
    return (this.status == UserKeyStoreStatusEnum.NOT_LOADED) || (this.status == UserKeyStoreStatusEnum.LOADED);
  }
  
  /**
   * Reads certificates through the inherited loader and always reports LOADED.
   */
  @Override
  protected final KeyStoreLoadResult load()
  {
    List certificates = this.loader.getWindowsCertificates();
    return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADED, certificates);
  }
  
  @Override
  public final String getDisplayName()
  {
    return DigiMessages.getMessage("digiSigner.dialog.signPdf.common.winKeyStore.label");
  }
  
  @Override
  public final KeyStoreTypeEnum getType()
  {
    return KeyStoreTypeEnum.WINDOWS_MY;
  }
  
  @Override
  protected final String getIdentifier()
  {
    // The identifier is a constant, the absolute hash of the WINDOWS_MY name, so it is the same on
    // every run.
    int hash = computeId(KeyStoreTypeEnum.WINDOWS_MY.toString());
    return Integer.toString(Math.abs(hash));
  }
  
  @Override
  public final void enable()
  {
    // Writes "false" rather than deleting the property; KeyStoreRegistry treats "false" and a
    // missing value alike.
    this.settings.setProperty("keyStore.windowsMyKeyStoreRemoved", "false");
  }
  
  @Override
  public final void disable()
  {
    this.settings.setProperty("keyStore.windowsMyKeyStoreRemoved", "true");
  }
  
  @Override
  public final int hashCode()
  {
    int result = 1;
    // The hash is constant, matching equals, which compares only the class.
    result = 31 * result + KeyStoreTypeEnum.WINDOWS_MY.toString().hashCode();
    
    return result;
  }
  
  @Override
  public final boolean equals(Object obj)
  {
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
