/*
 * Creates one shared list of named signature appearances on first use: the built-in default with
 * id 0, then each appearance whose id is stored as the value of a "signature.appearance.id."
 * setting, sorted by NamedAppearance's own ordering. A stored appearance loads in the legacy
 * format when its combined rendering-mode setting is non-empty, and in the current format
 * otherwise. Lookups by id fall back to the entry at index 0. addAppearance and removeAppearance
 * change only this list, not AppSettings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The signature appearances kept in AppSettings. Index 0 is the built-in default (id 0), which is
 * never saved, edited or deleted.
 */
public final class AppearanceRegistry {

    private static AppearanceRegistry instance = null;

    private List appearances = new ArrayList();

    private AppearanceRegistry() {
        NamedAppearance defaultAppearance = new NamedAppearance(0);
        defaultAppearance.setName(DigiMessages.getMessage("digiSigner.dialog.signatureAppearance.default.name"));
        appearances.add(defaultAppearance);
        AppSettings settings = AppSettings.getInstance();
        Iterator it = settings.getPropertyNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // The id is the setting's value, not the key's suffix; for example,
            // "signature.appearance.id.x" = "7" loads appearance 7.
            if (name.startsWith("signature.appearance.id.")) {
                try {
                    int id = Integer.parseInt(settings.getProperty(name));
                    NamedAppearance appearance = new NamedAppearance(id);
                    // appearances stored by older versions have one combined rendering mode
                    if (!TextUtils.isNullOrEmpty(settings.getProperty("signature.appearance.renderingMode." + id))) {
                        appearance.loadLegacySettings();
                    } else {
                        appearance.loadSettings();
                    }
                    appearances.add(appearance);
                } catch (NumberFormatException ex) {
                    // invalid id, ignore
                }
            }
        }
        // The order depends on NamedAppearance's compareTo, which also places the entry read at
        // index 0.
        Collections.sort(appearances);
    }

    public static AppearanceRegistry getInstance() {
        if (instance == null) {
            instance = new AppearanceRegistry();
        }
        return instance;
    }

    public List getAppearances() {
        // A shallow copy: callers can reorder or shorten the list without touching the registry,
        // but they share the appearance objects.
        return new ArrayList(appearances);
    }

    /**
     * An unknown id gives the default appearance.
     */
    public NamedAppearance getAppearance(int id) {
        for (Iterator it = appearances.iterator(); it.hasNext();) {
            NamedAppearance appearance = (NamedAppearance) it.next();
            if (appearance.getAppearanceId() == id) {
                return appearance;
            }
        }
        return (NamedAppearance) appearances.get(0);
    }

    public NamedAppearance findByName(String name) {
        for (Iterator it = appearances.iterator(); it.hasNext();) {
            NamedAppearance appearance = (NamedAppearance) it.next();
            // name must not be null; when names repeat, the first match in sorted order wins.
            if (name.equals(appearance.getName())) {
                return appearance;
            }
        }
        return null;
    }

    public NamedAppearance createDefaultAppearance() {
        return new NamedAppearance();
    }

    /**
     * Replaces the appearance with the same id, or appends it.
     */
    public void addAppearance(NamedAppearance appearance) {
        // Every entry with the same id is removed before the new one is appended and the list is
        // sorted again.
        removeAppearance(appearance);
        appearances.add(appearance);
        Collections.sort(appearances);
    }

    public void removeAppearance(NamedAppearance appearance) {
        for (Iterator it = appearances.iterator(); it.hasNext();) {
            if (((NamedAppearance) it.next()).getAppearanceId() == appearance.getAppearanceId()) {
                // Removing through the iterator avoids a ConcurrentModificationException; passing
                // id 0 removes the built-in default too.
                it.remove();
            }
        }
    }
}
