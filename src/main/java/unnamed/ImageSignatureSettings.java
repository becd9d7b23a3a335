/*
 * Signature data that also carries the application settings singleton, used to read and save the
 * last image filename.
 */
package unnamed;

public final class ImageSignatureSettings extends ImageSignatureData {

    // application settings
    AppSettings settings;

    public ImageSignatureSettings() {
        settings = AppSettings.getInstance();
    }
}
