/*
 * Holds the application's settings in one shared instance that is built when the class is first
 * used. Read-only product values come from a bundled classpath properties file. User values come
 * from a properties file in a per-user data directory, and the location of that directory depends
 * on the product values. Getters and setters change only the in-memory user properties until
 * saveSettings writes them back. Two counters hand out increasing ids for key stores and signature
 * appearances, starting from the largest id already stored.
 */
package unnamed;

import com.digisigner.core.util.OSEnum;

import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.application.ProductInfo;

public class AppSettings
{
  private static final Logger logger = Logger.getLogger(AppSettings.class.toString());
  /**
   * Built during class initialization, so the constructor runs, and reads both properties files,
   * the first time the class is used.
   */
  private static final AppSettings instance = new AppSettings();
  
  /**
   * Cached path, computed on first request and not recomputed afterwards.
   */
  private String appDataDir = null;
  private String configFilePath = null;
  private Properties userProperties;
  private Properties coreProperties;
  /**
   * Last id handed out. It starts at the largest stored value, so new ids come after every id
   * already saved.
   */
  private int keyStoreIdCounter = 0;
  private int signatureAppearanceIdCounter = 0;
  
  private AppSettings()
  {
    // Core properties must load first, because getConfigFilePath reads them through getAppDataDir
    // and isMacAppStore to find the user file.
    this.coreProperties = FileUtils.loadPopertiesFromResource("/com/digisigner/gui/common/digiConfig.properties");
    this.userProperties = FileUtils.loadPoperties(getConfigFilePath());
    // The counters are seeded only after the user properties exist, since computeMaxId scans them.
    this.keyStoreIdCounter = computeMaxId("keyStore.id.");
    this.signatureAppearanceIdCounter = computeMaxId("signature.appearance.id.");
  }
  
  public static AppSettings getInstance()
  {
    return instance;
  }
  
  public final String getAppDataDir()
  {
    if (this.appDataDir == null)
    {
      StringBuilder buf = new StringBuilder();
      // In the sandboxed store build, the directory sits under the path given by the
      // ApplicationSupportDirectory system property. Otherwise it is a folder in the user's home,
      // named by the properties.dir core value.
      if (isMacAppStore()) {
        buf.append(System.getProperty("ApplicationSupportDirectory")).append(System.getProperty("file.separator")).append("DigiSigner");
      } else {
        buf.append(System.getProperty("user.home")).append(System.getProperty("file.separator")).append(readProperty(this.coreProperties, "properties.dir", ".digiSigner"));
      }
      this.appDataDir = buf.toString();
    }
    return this.appDataDir;
  }
  
  private String getConfigFilePath()
  {
    if (this.configFilePath == null)
    {
      StringBuilder buf = new StringBuilder();
      buf.append(getAppDataDir()).append(System.getProperty("file.separator")).append(readProperty(this.coreProperties, "properties.filename", "digiSigner.properties"));
      this.configFilePath = buf.toString();
    }
    return this.configFilePath;
  }
  
  public final File getDefaultImageDir()
  {
    // Falls back to the user's home directory until a directory has been stored.
    String defaultDir = this.userProperties.getProperty("application.defaultImageDir", System.getProperty("user.home"));
    return new File(defaultDir);
  }
  
  public final void setDefaultImageDir(File dir)
  {
    // Stored as an absolute path so it does not depend on the working directory. It persists only
    // after saveSettings.
    this.userProperties.setProperty("application.defaultImageDir", dir.getAbsolutePath());
  }
  
  public static int getFormatVersion()
  {
    return 1;
  }
  
  public final String getProductVersion()
  {
    return readProperty(this.coreProperties, "product.version", "0.0");
  }
  
  public final String getFullVersion()
  {
    // Product version plus one letter for the distribution (m store, p otherwise) and one for the
    // license (l valid key, e valid trial, d neither). For example, 2.1 outside the store with a
    // trial gives 2.1pe.
    StringBuilder buf = new StringBuilder();
    buf.append(getProductVersion());
    if (isMacAppStore()) {
      buf.append("m");
    } else {
      buf.append("p");
    }
    if (LicenseManager.getInstance().isKeyValid()) {
      buf.append("l");
    } else if (LicenseManager.getInstance().isTrialValid()) {
      buf.append("e");
    } else {
      buf.append("d");
    }
    return buf.toString();
  }
  
  public final int getMajorVersion()
  {
    // The version must contain a dot, and only the part before the first dot is parsed, so 3.10
    // gives 3 and the default 0.0 gives 0.
    String version = getProductVersion();
    int dotPos = version.indexOf(".");
    return Integer.parseInt(version.substring(0, dotPos));
  }
  
  public static String getLibraryVersion()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(ProductInfo.PRIMARY).append(".");
    sb.append(ProductInfo.SECONDARY).append(".");
    sb.append(ProductInfo.TERTIARY);
    return sb.toString();
  }
  
  public final boolean isMacAppStore()
  {
    // Three conditions must all hold: macOS, the SandboxEnabled system property equal to true, and
    // the product.macappstore core value. That value counts as true when absent or still a
    // placeholder.
    if (SystemInfo.getOperatingSystem() != OSEnum.MAC_OS_X) {
      return false;
    }
    if (!"true".equals(System.getProperty("SandboxEnabled"))) {
      return false;
    }
    return "true".equals(readProperty(this.coreProperties, "product.macappstore", "true"));
  }
  
  public final String getWindowTitle(String fileName)
  {
    String productTitle;
    // The licensee's name appears only outside the store build and with a valid key; otherwise the
    // generic title is used.
    if ((isMacAppStore()) || (!LicenseManager.getInstance().isKeyValid())) {
      productTitle = DigiMessages.getMessage("digiSigner.window.title");
    } else {
      productTitle = DigiMessages.formatMessage("digiSigner.window.title.licensed", new String[] { LicenseManager.getInstance().loadLicense().name });
    }
    if (fileName != null) {
      // For example, title T with file a.pdf gives "T - [a.pdf]".
      productTitle = productTitle + " - [" + fileName + "]";
    }
    return productTitle;
  }
  
  public final String getDefaultWindowTitle()
  {
    return getWindowTitle(null);
  }
  
  public final File getDefaultKeyStoreDir()
  {
    String defaultDir = this.userProperties.getProperty("application.defaultFileKeyStoreDir", System.getProperty("user.home"));
    return new File(defaultDir);
  }
  
  public final void setDefaultKeyStoreDir(File dir)
  {
    this.userProperties.setProperty("application.defaultFileKeyStoreDir", dir.getAbsolutePath());
  }
  
  public final int nextKeyStoreId()
  {
    // Pre-increment: with a stored maximum of 7, the first id handed out is 8. The new id is not
    // written into the properties here.
    this.keyStoreIdCounter += 1;
    return this.keyStoreIdCounter;
  }
  
  public final int nextSignatureAppearanceId()
  {
    this.signatureAppearanceIdCounter += 1;
    return this.signatureAppearanceIdCounter;
  }
  
  public final int getSignatureAppearanceId()
  {
    // Returns the last id handed out, or the stored maximum if none has been issued yet, without
    // advancing the counter.
    return this.signatureAppearanceIdCounter;
  }
  
  public final boolean isSkipDocumentSignedDialog()
  {
    // Case-insensitive match of true; an absent property reads as false.
    return "true".equalsIgnoreCase(getProperty("application.skipDocumentSignedDialog"));
  }
  
  public final void setSkipDocumentSignedDialog(boolean skip)
  {
    setBooleanProperty("application.skipDocumentSignedDialog", skip);
  }
  
  public final boolean isSkipBatchOverwritingDialog()
  {
    return "true".equalsIgnoreCase(getProperty("application.skipBatchSignOverwritingDialog"));
  }
  
  public final void setSkipBatchSignOverwritingDialog(boolean skip)
  {
    setBooleanProperty("application.skipBatchSignOverwritingDialog", skip);
  }
  
  public final Set getPropertyNames()
  {
    return this.userProperties.stringPropertyNames();
  }
  
  public final String getProperty(String name)
  {
    return this.userProperties.getProperty(name);
  }
  
  public final boolean isPropertyTrue(String name)
  {
    return "true".equalsIgnoreCase(this.userProperties.getProperty(name));
  }
  
  public final void setProperty(String name, String value)
  {
    // null is stored as an empty string because Properties rejects null values.
    this.userProperties.setProperty(name, value != null ? value : "");
  }
  
  public final void setBooleanProperty(String name, boolean value)
  {
    this.userProperties.setProperty(name, value ? "true" : "false");
  }
  
  public final void removeProperty(String name)
  {
    this.userProperties.remove(name);
  }
  
  // Values still holding an unreplaced "@" build placeholder fall back to the default
  private static String readProperty(Properties props, String name, String defaultValue)
  {
    String stringValue = props.getProperty(name, defaultValue);
    if ((stringValue != null) && (!stringValue.startsWith("@"))) {
      return stringValue;
    }
    return defaultValue;
  }
  
  public final void saveSettings()
  {
    File configFile = new File(getConfigFilePath());
    File configDir = configFile.getParentFile();
    // Writes only if the data directory already exists. This method does not create it, so
    // otherwise changes stay in memory.
    if (configDir.exists()) {
      FileUtils.saveProperties(this.userProperties, getConfigFilePath());
    }
  }
  
  private int computeMaxId(String propertyPrefix)
  {
    // The property values, not the key suffixes, serve as ids. For example, keyStore.id.a=3 and
    // keyStore.id.b=7 give 7; with no matching key the result is 0.
    int maxId = 0;
    Set<String> names = this.userProperties.stringPropertyNames();
    for (String name : names) {
      if (name.startsWith(propertyPrefix)) {
        try
        {
          int id = Integer.valueOf(this.userProperties.getProperty(name)).intValue();
          maxId = Math.max(maxId, id);
        }
        catch (Exception ex)
        {
          // A non-numeric value is logged and skipped, so one bad entry does not stop the scan.
          logger.log(Level.WARNING, "Failed to get max id for property " + propertyPrefix, ex);
        }
      }
    }
    return maxId;
  }
}
