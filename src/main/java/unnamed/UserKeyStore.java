/*
 * Contract for stores a user can sign with: entries, reload, a JCA provider, a display name and a
 * type. enable and disable are what KeyStoreRegistry calls to persist adding and removing a store.
 */
package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;

import java.security.Provider;
import java.util.List;

public abstract interface UserKeyStore
  extends CertificateSource
{
  public abstract List getEntries();
  
  public abstract void reload();
  
  public abstract Provider getProvider();
  
  public abstract String getDisplayName();
  
  public abstract KeyStoreTypeEnum getType();
  
  public abstract void enable();
  
  public abstract void disable();
}
