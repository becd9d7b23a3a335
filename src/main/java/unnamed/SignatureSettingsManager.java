/*
 * Holds one shared SignatureSettings instance, created lazily on the first getInstance call and
 * filled from the stored settings. Replacing it or changing its appearance id writes every setting
 * back to the store at once.
 */
package unnamed;

// current settings cache is stored here
public final class SignatureSettingsManager {

    private static SignatureSettingsManager instance = null;

    public static SignatureSettingsManager getInstance() {
        if (instance == null) {
            instance = new SignatureSettingsManager();
        }
        return instance;
    }

    private SignatureSettings settings = new SignatureSettings();

    private SignatureSettingsManager() {
        settings.loadSettings();
    }

    public final SignatureSettings getSettings() {
        return settings;
    }

    public final void replaceSettings(SignatureSettings settings) {
        this.settings = settings;
        settings.saveSettings();
    }

    public final void setAppearanceId(int id) {
        this.settings.appearanceId = id;
        this.settings.saveSettings();
    }

    /**
     * Returns a fresh instance with only system-property overrides applied and nothing from the
     * store.
     */
    public static SignatureSettings createSettings() {
        return new SignatureSettings();
    }

}
