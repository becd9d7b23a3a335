/*
 * Looks up localized strings in a bundle loaded once at class initialization; an unknown key
 * throws MissingResourceException.
 */
package unnamed;

import java.util.ResourceBundle;

public abstract class Messages {
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.digisigner.core.DigiCoreResources");
	
	public static String localize(String key) {
		return bundle.getString(key);
	}
}
