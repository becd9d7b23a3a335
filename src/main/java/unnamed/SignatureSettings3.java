package unnamed;

public final class SignatureSettings3 extends ImageSignatureData {

    // application settings
    AppSettings settings;

    public SignatureSettings3() {
        // Shares the single AppSettings instance that stores the last image filename.
        settings = AppSettings.getInstance();
    }
}
