/*
 * Key store for a hardware token reached through a PKCS#11 library file. load checks that the
 * library exists and builds a provider named from the token name and the file hash. It then reads
 * the certificates with password prompts from PasswordCallbackHandler and registers the provider
 * with java.security.Security. enable and disable write and remove the properties that
 * KeyStoreRegistry.loadUserKeyStores reads back, and identity rests on the library file alone.
 */
package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreStatusEnum;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Pkcs11KeyStore
  extends AbstractKeyStore
{
  private static final Logger LOGGER = Logger.getLogger(Pkcs11KeyStore.class.toString());
  private String tokenName;
  private File libraryFile;
  /**
   * Set only after a successful load and null before that.
   */
  private Provider provider;
  private Pkcs11KeyStoreLoader pkcs11Loader = new Pkcs11KeyStoreLoader();
  
  /**
   * Used when the store is rebuilt from settings with its persisted id. The two-argument
   * constructor leaves the id to enable.
   */
  public Pkcs11KeyStore(int id, String tokenName, File libraryFile)
  {
    this.id = id;
    this.tokenName = tokenName;
    this.libraryFile = libraryFile;
  }
  
  public Pkcs11KeyStore(String tokenName, File libraryFile)
  {
    this.tokenName = tokenName;
    this.libraryFile = libraryFile;
  }
  
  @Override
  public final Provider getProvider()
  {
    return this.provider;
  }
  
  @Override
  protected final boolean needsLoad()
  {
    // Loading is allowed again from NOT_LOADED or LOADED, so a token absent earlier can be
    // retried. Any other status, such as LOADING_FAILED, returns false.
    return (this.status == UserKeyStoreStatusEnum.NOT_LOADED) || (this.status == UserKeyStoreStatusEnum.LOADED);
  }
  
  @Override
  protected final KeyStoreLoadResult load()
  {
    // A missing library shows an error naming the token and the path, then fails without any
    // password prompt.
    if (!this.libraryFile.exists())
    {
      DigiMessages.showMessageDialog(null, "digiSigner.dialog.error.title", "digiSigner.dialog.openKeyStore.token.libraryFileNotFoundError.msg", new String[] {this.tokenName, this.libraryFile.getPath() });
      
      return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
    }
    PasswordCallbackHandler handler = new PasswordCallbackHandler(null, this.tokenName);
    
    // Each pass builds a fresh provider and prompts again, with i counting wrong passwords. Wrong
    // passwords 1 and 2 show a retry message, and the third shows the "too often" message with 3
    // and fails.
    int i = 0; for (;;)
    {
      try
      {
        // The name is tokenName + "_" + |file hash|, so the same token on the same library gets
        // the same name on every load.
        String providerName = this.tokenName + "_" + Math.abs(this.libraryFile.hashCode());
        Provider p = Pkcs11KeyStoreLoader.createPkcs11Provider(providerName, this.libraryFile);
        List certificates = this.pkcs11Loader.loadPkcs11Certificates(handler, p);
        
        this.provider = p;
        // Removing by name first replaces a provider installed by an earlier load, because
        // addProvider does nothing when a provider with that name is already installed.
        Security.removeProvider(this.provider.getName());
        Security.addProvider(this.provider);
        
        return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADED, certificates);
      }
      catch (TokenNotAccessibleException ex)
      {
        // An inaccessible token is logged only at FINE and reported as NOT_LOADED, which keeps
        // needsLoad true for a later attempt.
        LOGGER.log(Level.FINE, ex.getMessage(), ex);
        return new KeyStoreLoadResult(UserKeyStoreStatusEnum.NOT_LOADED);
      }
      catch (WrongPasswordException ex)
      {
        if (i < 2)
        {
          ErrorReporter.showError(ex, null, "digiSigner.dialog.openKeyStore.wrongPasswordError.msg");
          
          i++;
        }
        else
        {
          ErrorReporter.showError(ex, null, "digiSigner.dialog.openKeyStore.wrongPasswordTooOftError.msg", new String[] {
            Integer.toString(3) });
          
          return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
        }
      }
      catch (TokenLockedException ex)
      {
        ErrorReporter.showError(ex, null, "digiSigner.dialog.openKeyStore.tokenLockedError.msg", new String[] { this.tokenName });
        
        return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
      }
      catch (UserCanceledException ex)
      {
        // A cancelled password prompt fails with no dialog.
        return new KeyStoreLoadResult(UserKeyStoreStatusEnum.LOADING_FAILED);
      }
    }
  }
  
  @Override
  public final String getDisplayName()
  {
    return DigiMessages.formatMessage("digiSigner.dialog.signPdf.common.tokenKeyStore.label", this.tokenName);
  }
  
  @Override
  public final KeyStoreTypeEnum getType()
  {
    return KeyStoreTypeEnum.PKCS11;
  }
  
  @Override
  protected final String getIdentifier()
  {
    // The identifier comes from the absolute library path, so two stores on the same library share
    // it.
    int hash = computeId(this.libraryFile.getAbsolutePath());
    return Integer.toString(Math.abs(hash));
  }
  
  @Override
  public final void enable()
  {
    // Each enable allocates a new id from settings and writes four properties under it.
    this.id = this.settings.nextKeyStoreId();
    this.settings.setProperty((new StringBuilder()).append("keyStore.id.").append(this.id).toString(), Integer.toString(this.id));
    this.settings.setProperty((new StringBuilder()).append("keyStore.type.").append(this.id).toString(), KeyStoreTypeEnum.PKCS11.name());
    this.settings.setProperty((new StringBuilder()).append("keyStore.tokenName.").append(this.id).toString(), this.tokenName);
    this.settings.setProperty((new StringBuilder()).append("keyStore.libraryFile.").append(this.id).toString(), this.libraryFile.getAbsolutePath());
  }
  
  @Override
  public final void disable()
  {
    // These keys must match the ones written by enable and read by
    // KeyStoreRegistry.loadUserKeyStores.
    this.settings.removeProperty((new StringBuilder()).append("keyStore.id.").append(this.id).toString());
    this.settings.removeProperty((new StringBuilder()).append("keyStore.type.").append(this.id).toString());
    this.settings.removeProperty((new StringBuilder()).append("keyStore.tokenName.").append(this.id).toString());
    this.settings.removeProperty((new StringBuilder()).append("keyStore.libraryFile.").append(this.id).toString());
  }
  
  @Override
  public int hashCode()
  {
    int result = 1;
    // The hash uses only the library file, in line with equals. Two tokens on the same library
    // therefore compare equal.
    result = 31 * result + (this.libraryFile == null ? 0 : this.libraryFile.hashCode());
    
    return result;
  }
  
  @Override
  public boolean equals(Object obj)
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
    Pkcs11KeyStore other = (Pkcs11KeyStore)obj;
    if (this.libraryFile == null)
    {
      if (other.libraryFile != null) {
        return false;
      }
    }
    else if (!this.libraryFile.equals(other.libraryFile)) {
      return false;
    }
    return true;
  }
}
