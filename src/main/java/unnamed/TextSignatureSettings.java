/*
 * Text signature data plus a font name and app settings lookups; hasSetting treats empty values as
 * missing.
 */
package unnamed;

public final class TextSignatureSettings  extends TextSignatureData {

  AppSettings settings = AppSettings.getInstance();

  String font;

  String getSetting(String key) {
    return settings.getProperty(key);
  }

  boolean hasSetting(String key) {
    return TextUtils.isNullOrEmpty(settings.getProperty(key)) ? false : true;
  }
}
