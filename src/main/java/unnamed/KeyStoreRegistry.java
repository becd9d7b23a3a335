/*
 * Lazily built singleton that assembles the signing key stores and the trust-only certificate
 * sources. The constructor fills both lists once: trust sources, then default platform stores not
 * flagged as removed, then user entries rebuilt from AppSettings properties keyed by id.
 * addKeyStore and removeKeyStore keep the in-memory list and the persisted properties in step
 * through each store's enable and disable. getAvailableKeyStoreTypes offers removed defaults back
 * so they can be added again.
 */
package unnamed;

import com.digisigner.core.keystore.KeyStoreTypeEnum;
import com.digisigner.core.util.OSEnum;
import com.digisigner.gui.common.keystore.UserKeyStoreTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyStoreRegistry
{
  private static final Logger LOGGER = Logger.getLogger(KeyStoreRegistry.class.toString());
  private static KeyStoreRegistry instance = null;
  /**
   * Trust-only certificate sources, which getKeyStores never returns.
   */
  private List standardKeyStores;
  /**
   * Signing stores, with the defaults first and then the persisted user stores in sorted order.
   * This is the only list changed after construction.
   */
  private List keyStores;
  private AppSettings properties = AppSettings.getInstance();
  /**
   * Cached result of isWindowsSupported, which stays null until the first call.
   */
  private Boolean windowsAvailable = null;
  
  protected KeyStoreRegistry()
  {
    this.standardKeyStores = new ArrayList();
    // The order here fixes the trust-source order in getAllKeyStores: trusted certificate store,
    // Windows root store (when supported), then the system trust store.
    this.standardKeyStores.add(TrustedCertificateStore.getInstance());
    if (isWindowsSupported()) {
      this.standardKeyStores.add(WindowsRootKeyStore.getInstance());
    }
    this.standardKeyStores.add(SystemTrustStore.getInstance());
    
    this.keyStores = new ArrayList();
    
    List defaultStores = new ArrayList();
    // A default store is kept unless its "Removed" property equals "true" ignoring case. A missing
    // property counts as not removed.
    if ((!isWindowsMyKeyStoreRemoved()) && (isWindowsSupported())) {
      defaultStores.add(WindowsKeyStore.getInstance());
    }
    if ((isMacOs()) && (!isAppleKeyStoreRemoved())) {
      defaultStores.add(AppleKeyStore.getInstance());
    }
    if (!isDemoKeyStoreRemoved()) {
      defaultStores.add(DemoKeyStore.getInstance());
    }
    this.keyStores.addAll(defaultStores);
    
    List userStores = loadUserKeyStores();
    this.keyStores.addAll(userStores);
  }
  
  public static KeyStoreRegistry getInstance()
  {
    // The first call builds the registry from AppSettings, and later calls return the same
    // instance and lists.
    if (instance == null) {
      instance = new KeyStoreRegistry();
    }
    return instance;
  }
  
  public final List getAllKeyStores()
  {
    // In the combined list, signing stores come before trust sources.
    List stores = new ArrayList();
    stores.addAll(this.keyStores);
    stores.addAll(this.standardKeyStores);
    return stores;
  }
  
  public final List getKeyStores()
  {
    // Returns a copy, so callers can keep iterating while add and remove change the registry list.
    return new ArrayList(this.keyStores);
  }
  
  public final List getAvailableKeyStoreTypes()
  {
    List types = new ArrayList();
    // These checks are the inverse of the constructor's: a default type is offered only after its
    // store has been removed. FILE is always offered, and TOKEN only where tokens are supported.
    if ((isWindowsSupported()) && (isWindowsMyKeyStoreRemoved())) {
      types.add(UserKeyStoreTypeEnum.WINDOWS_MY);
    }
    if ((isMacOs()) && (isAppleKeyStoreRemoved())) {
      types.add(UserKeyStoreTypeEnum.APPLE);
    }
    types.add(UserKeyStoreTypeEnum.FILE);
    if (isTokenSupported()) {
      types.add(UserKeyStoreTypeEnum.TOKEN);
    }
    if (isDemoKeyStoreRemoved()) {
      types.add(UserKeyStoreTypeEnum.DEMO);
    }
    return types;
  }
  
  public final void addKeyStore(UserKeyStore store)
  {
    this.keyStores.add(store);
    // enable runs after the store joins the list. For WindowsKeyStore it clears the removed flag,
    // and for Pkcs11KeyStore it allocates an id and writes that store's properties.
    store.enable();
  }
  
  public final void removeKeyStore(UserKeyStore store)
  {
    this.keyStores.remove(store);
    store.disable();
  }
  
  public final void removeKeyStoresByFile(File file)
  {
    // Removing through the iterator allows deletion during the scan. Every FileKeyStore on that
    // file is removed, not just the first one.
    Iterator it = this.keyStores.iterator();
    while (it.hasNext())
    {
      UserKeyStore store = (UserKeyStore)it.next();
      if ((store instanceof FileKeyStore))
      {
        FileKeyStore fileStore = (FileKeyStore)store;
        if (fileStore.getFile().equals(file))
        {
          it.remove();
          fileStore.disable();
        }
      }
    }
  }
  
  private boolean isDemoKeyStoreRemoved()
  {
    return "true".equalsIgnoreCase(this.properties.getProperty("keyStore.demoKeyStoreRemoved"));
  }
  
  private boolean isWindowsMyKeyStoreRemoved()
  {
    return "true".equalsIgnoreCase(this.properties.getProperty("keyStore.windowsMyKeyStoreRemoved"));
  }
  
  private boolean isAppleKeyStoreRemoved()
  {
    return "true".equalsIgnoreCase(this.properties.getProperty("keyStore.appleKeyStoreRemoved"));
  }
  
  private List loadUserKeyStores()
  {
    List stores = new ArrayList();
    Set propertyNames = this.properties.getPropertyNames();
    Iterator it = propertyNames.iterator();
    while (it.hasNext())
    {
      String idPropertyName = (String)it.next();
      // Each "keyStore.id.N" property anchors one entry. Its value is the id used to look up the
      // sibling type, file or token properties.
      if (idPropertyName.startsWith("keyStore.id."))
      {
        try
        {
          // A non-numeric id, an unknown or missing type name, or a missing file property throws
          // here. The catch below logs that one entry and skips it.
          int id = Integer.valueOf(this.properties.getProperty(idPropertyName)).intValue();
          KeyStoreTypeEnum type = KeyStoreTypeEnum.valueOf(this.properties.getProperty((new StringBuilder()).append("keyStore.type.").append(id).toString()));
          
          AbstractKeyStore keyStore = null;
          // Types other than JKS, PKCS12 and PKCS11 leave keyStore null, so those entries are
          // dropped without a log.
          switch (type)
          {
          case JKS: 
          case PKCS12: 
            String file = this.properties.getProperty((new StringBuilder()).append("keyStore.file.").append(id).toString());
            keyStore = new FileKeyStore(id, type, new File(file));
            break;
          case PKCS11: 
            // Where tokens are unsupported, a PKCS#11 entry is skipped without a log, but its
            // properties remain in settings.
            if (isTokenSupported())
            {
              String tokenName = this.properties.getProperty((new StringBuilder()).append("keyStore.tokenName.").append(id).toString());
              String libraryFile = this.properties.getProperty((new StringBuilder()).append("keyStore.libraryFile.").append(id).toString());
              keyStore = new Pkcs11KeyStore(id, tokenName, new File(libraryFile));
            }
            break;
          }
          if (keyStore != null) {
            stores.add(keyStore);
          }
        }
        catch (Exception e)
        {
          LOGGER.log(Level.WARNING, (new StringBuilder()).append("Failed to load key store entry under property ").append(idPropertyName).toString(), e);
        }
      }
    }
    // Sorting by the stores' natural ordering makes the result independent of the iteration order
    // of the property names.
    Collections.sort(stores);
    
    return stores;
  }
  
  private static boolean isTokenSupported()
  {
    OSEnum os = SystemInfo.getOperatingSystem();
    boolean is64bit = SystemInfo.isJava64Bit();
    // Token stores are refused only for 64-bit Java on Windows.
    if ((OSEnum.WINDOWS.equals(os)) && (is64bit)) {
      return false;
    }
    return true;
  }
  
  private boolean isWindowsSupported()
  {
    if (this.windowsAvailable == null)
    {
      OSEnum os = SystemInfo.getOperatingSystem();
      if (OSEnum.WINDOWS.equals(os)) {
        // On Windows, the Windows stores need either Java above version 6 or a 32-bit runtime.
        this.windowsAvailable = Boolean.valueOf((SystemInfo.getJavaVersion() > 6) || (!SystemInfo.isJava64Bit()));
      } else {
        this.windowsAvailable = Boolean.FALSE;
      }
    }
    return this.windowsAvailable.booleanValue();
  }
  
  private static boolean isMacOs()
  {
    return SystemInfo.getOperatingSystem() == OSEnum.MAC_OS_X;
  }
}
