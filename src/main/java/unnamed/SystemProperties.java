package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class SystemProperties {
    
    private static Map defaults = new HashMap();
    private static Map overrides = new HashMap();

    /**
     * Returns a flag value (<code>true</code> for "true" case insensitive).
     * Any other set value will be treated as <code>false</code>; if the key
     * is not set, <code>true</code> is returned.
     */
    public static boolean getBoolean(String key) {
        String value = getString(key);
        // Surrounding whitespace is trimmed, so " TRUE " also counts as true.
        return (value != null)?(Boolean.valueOf(value.trim()).booleanValue()):true;
    }
    
    
    /**
     * @param key Property key
     */
    public static String getString(String key) {
        
        // A null key gives null. Otherwise the first non-null value wins, in this order: JVM
        // system property, override, default.
        if (key == null) {
            return null;
        } else if (System.getProperty(key) != null) {
            return System.getProperty(key);
        } else if (overrides.get(key) != null){
            return (String) overrides.get(key);
        } else {
            return (String) defaults.get(key);
        }
    }
}
