/*
 * A named, stored signature appearance with a left part (created in NAME mode) and a right part
 * (created in TEXT mode), plus the text, logo and frame flags inherited from AppearanceSettings.
 * Each property is kept in AppSettings under a key prefix with the appearance ID added to the end.
 * This lets loadSettings, saveSettings and removeSettings each work on one appearance's keys.
 * loadLegacySettings reads an older layout in which a single rendering mode covered both parts.
 * validate returns the message key of the first problem it finds, or null, and compareTo orders
 * appearances by ID.
 */
package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

import java.io.File;

public final class NamedAppearance extends AppearanceSettings implements Comparable {

    /**
     * The shared settings store; each read, write and removal below goes through the key helpers
     * near the end of the class.
     */
    private AppSettings settings = AppSettings.getInstance();

    /**
     * -1 marks an appearance that has never been saved. While the ID is -1, the helpers use keys
     * ending in "-1", such as "signature.appearance.name.-1", until saveSettings assigns a real
     * ID.
     */
    private int appearanceId = -1;

    private String name;

    /**
     * Each part starts in its default mode. The fields are the inherited nameAppearance and
     * textAppearance, which the getters here cast to SignaturePart.
     */
    public NamedAppearance() {
        // the left appearance part
        nameAppearance = new SignaturePart(SignatureRenderingModeEnum.NAME);

        // the right appearance part
        textAppearance = new SignaturePart(SignatureRenderingModeEnum.TEXT);
    }

    /**
     * For stored appearances, the ID must be set before loadSettings is called, because every key
     * that is read is built from it.
     */
    public NamedAppearance(final int appearanceId) {
        this();
        this.appearanceId = appearanceId;
    }

    public int getAppearanceId() {
        return appearanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Returns the same object as getNameAppearance, typed as SignaturePart so callers can reach
     * fontName, italic and bold.
     */
    public SignaturePart getLeftSignaturePart() {
        return (SignaturePart)this.getNameAppearance();
    }

    public SignaturePart getTextAppearance() {
        return (SignaturePart)super.getTextAppearance();
    }

    /**
     * Overwrites a field only when its key holds a non-empty value, so missing keys keep the
     * constructor defaults. For ID 3, the name is read from "signature.appearance.name.3".
     */
    public void loadSettings() {
        if (hasSetting("signature.appearance.name.")) {
            name = getString("signature.appearance.name.");
        }
        // left part
        if (hasSetting("signature.appearance.showLeftPart.")) {
            // enabled, renderingMode, imagePath and fontPath are AppearancePart fields, so they
            // are reachable without the narrower getter.
            this.getNameAppearance().enabled = getBoolean("signature.appearance.showLeftPart.");
        }
        if (hasSetting("signature.appearance.leftPart.renderingMode.")) {
            // valueOf throws IllegalArgumentException if the stored text is not the name of an
            // enum constant.
            this.getNameAppearance().renderingMode = SignatureRenderingModeEnum.valueOf(getString("signature.appearance.leftPart.renderingMode."));
        }
        if (hasSetting("signature.appearance.leftPart.graphicFilename.")) {
            this.getNameAppearance().imagePath = getString("signature.appearance.leftPart.graphicFilename.");
        }
        if (hasSetting("signature.appearance.leftPart.font.")) {
            // fontName is declared only on SignaturePart, which is why getLeftSignaturePart is
            // used here.
            this.getLeftSignaturePart().fontName = getString("signature.appearance.leftPart.font.");
        }
        if (hasSetting("signature.appearance.leftPart.fontFilename.")) {
            this.getNameAppearance().fontPath = getString("signature.appearance.leftPart.fontFilename.");
        }
        // The italic and bold keys have no trailing dot, so for ID 3 this reads
        // "signature.appearance.leftPart.font.italic3".
        if (hasSetting("signature.appearance.leftPart.font.italic")) {
            this.getLeftSignaturePart().italic = getBoolean("signature.appearance.leftPart.font.italic");
        }
        if (hasSetting("signature.appearance.leftPart.font.bold")) {
            this.getLeftSignaturePart().bold = getBoolean("signature.appearance.leftPart.font.bold");
        }
        // right part
        if (hasSetting("signature.appearance.showRightPart.")) {
            this.getTextAppearance().enabled = getBoolean("signature.appearance.showRightPart.");
        }
        if (hasSetting("signature.appearance.rightPart.renderingMode.")) {
            this.getTextAppearance().renderingMode = SignatureRenderingModeEnum.valueOf(getString("signature.appearance.rightPart.renderingMode."));
        }
        if (hasSetting("signature.appearance.rightPart.graphicFilename.")) {
            this.getTextAppearance().imagePath = getString("signature.appearance.rightPart.graphicFilename.");
        }
        if (hasSetting("signature.appearance.rightPart.font.")) {
            this.getTextAppearance().fontName = getString("signature.appearance.rightPart.font.");
        }
        if (hasSetting("signature.appearance.rightPart.fontFilename.")) {
            this.getTextAppearance().fontPath = getString("signature.appearance.rightPart.fontFilename.");
        }
        if (hasSetting("signature.appearance.rightPart.font.italic")) {
            this.getTextAppearance().italic = getBoolean("signature.appearance.rightPart.font.italic");
        }
        if (hasSetting("signature.appearance.rightPart.font.bold")) {
            this.getTextAppearance().bold = getBoolean("signature.appearance.rightPart.font.bold");
        }
        // text
        if (hasSetting("signature.appearance.showName.")) {
            this.showName = getBoolean("signature.appearance.showName.");
        }
        if (hasSetting("signature.appearance.showReason.")) {
            this.showReason = getBoolean("signature.appearance.showReason.");
        }
        if (hasSetting("signature.appearance.showLocation.")) {
            this.showLocation = getBoolean("signature.appearance.showLocation.");
        }
        if (hasSetting("signature.appearance.showDate.")) {
            this.showDate = getBoolean("signature.appearance.showDate.");
        }
        if (hasSetting("signature.appearance.showDistinguishedName.")) {
            this.showDistinguishedName = getBoolean("signature.appearance.showDistinguishedName.");
        }
        if (hasSetting("signature.appearance.showLabels.")) {
            this.showLabels = getBoolean("signature.appearance.showLabels.");
        }
        // logo
        if (hasSetting("signature.appearance.showLogo.")) {
            this.showLogo = getBoolean("signature.appearance.showLogo.");
        }
        if (hasSetting("signature.appearance.logoFilename.")) {
            this.logoFilename = getString("signature.appearance.logoFilename.");
        }
        // frame
        if (hasSetting("signature.appearance.showFrame.")) {
            this.showFrame = getBoolean("signature.appearance.showFrame.");
        }
    }

    /**
     * Writes every field every time, so the stored keys mirror the whole object. The ID is fixed
     * first because every key written below ends with it.
     */
    public void saveSettings() {
        // ensure that we have a fixed appearance ID
        if (appearanceId == -1) {
            appearanceId = settings.nextSignatureAppearanceId();
        }
        // The ID is also stored under a key that itself ends with the ID: for ID 3,
        // "signature.appearance.id.3" holds "3".
        putString("signature.appearance.id.", Integer.toString(appearanceId));
        putString("signature.appearance.name.", name);
        // left part
        putBoolean("signature.appearance.showLeftPart.", this.getNameAppearance().enabled);
        putString("signature.appearance.leftPart.renderingMode.", this.getLeftSignaturePart().renderingMode.name());
        putString("signature.appearance.leftPart.graphicFilename.", this.getNameAppearance().imagePath);
        putString("signature.appearance.leftPart.font.", this.getLeftSignaturePart().fontName);
        putString("signature.appearance.leftPart.fontFilename.", this.getNameAppearance().fontPath);
        putBoolean("signature.appearance.leftPart.font.italic", this.getLeftSignaturePart().italic);
        putBoolean("signature.appearance.leftPart.font.bold", this.getLeftSignaturePart().bold);
        // right part
        putBoolean("signature.appearance.showRightPart.", this.getTextAppearance().enabled);
        putString("signature.appearance.rightPart.renderingMode.", this.getTextAppearance().renderingMode.name());
        putString("signature.appearance.rightPart.graphicFilename.", this.getTextAppearance().imagePath);
        putString("signature.appearance.rightPart.font.", this.getTextAppearance().fontName);
        putString("signature.appearance.rightPart.fontFilename.", this.getTextAppearance().fontPath);
        putBoolean("signature.appearance.rightPart.font.italic", this.getTextAppearance().italic);
        putBoolean("signature.appearance.rightPart.font.bold", this.getTextAppearance().bold);
        // text
        putBoolean("signature.appearance.showName.", this.showName);
        putBoolean("signature.appearance.showReason.", this.showReason);
        putBoolean("signature.appearance.showLocation.", this.showLocation);
        putBoolean("signature.appearance.showDate.", this.showDate);
        putBoolean("signature.appearance.showDistinguishedName.", this.showDistinguishedName);
        putBoolean("signature.appearance.showLabels.", this.showLabels);
        //logo
        putBoolean("signature.appearance.showLogo.", this.showLogo);
        putString("signature.appearance.logoFilename.", this.logoFilename);
        // frame
        putBoolean("signature.appearance.showFrame.", this.showFrame);
    }

    /**
     * Deletes this appearance's keys, including the legacy renderingMode and graphicFilename keys
     * read by loadLegacySettings. The appearanceId field itself keeps its value.
     */
    public void removeSettings() {
        removeSetting("signature.appearance.id.");
        removeSetting("signature.appearance.name.");
        removeSetting("signature.appearance.showLeftPart.");
        removeSetting("signature.appearance.leftPart.renderingMode.");
        removeSetting("signature.appearance.leftPart.graphicFilename.");
        removeSetting("signature.appearance.leftPart.font.");
        removeSetting("signature.appearance.leftPart.fontFilename.");
        removeSetting("signature.appearance.leftPart.font.italic");
        removeSetting("signature.appearance.leftPart.font.bold");
        removeSetting("signature.appearance.showRightPart.");
        removeSetting("signature.appearance.rightPart.renderingMode.");
        removeSetting("signature.appearance.rightPart.graphicFilename.");
        removeSetting("signature.appearance.rightPart.font.");
        removeSetting("signature.appearance.rightPart.fontFilename.");
        removeSetting("signature.appearance.rightPart.font.italic");
        removeSetting("signature.appearance.rightPart.font.bold");
        removeSetting("signature.appearance.showName.");
        removeSetting("signature.appearance.showReason.");
        removeSetting("signature.appearance.showLocation.");
        removeSetting("signature.appearance.showDate.");
        removeSetting("signature.appearance.showDistinguishedName.");
        removeSetting("signature.appearance.showLabels.");
        removeSetting("signature.appearance.showLogo.");
        removeSetting("signature.appearance.logoFilename.");
        removeSetting("signature.appearance.showFrame.");
        removeSetting("signature.appearance.showDistinguishedName.");
        removeSetting("signature.appearance.showLabels.");
        removeSetting("signature.appearance.renderingMode.");
        removeSetting("signature.appearance.graphicFilename.");
    }

    /**
     * Checks run in a fixed order and the first failure wins. The order is: name entered, name not
     * used by another appearance, at least one part enabled, each enabled part, then the logo.
     */
    public String validate() {
        if (TextUtils.isNullOrEmpty(name)) {
            return "digiSigner.dialog.signPdf.appearanceNameNotEnteredError.msg";
        }
        final NamedAppearance appearanceByName = AppearanceRegistry.getInstance().findByName(name);
        // Matching IDs let an edited appearance keep its own name. A new appearance has ID -1, so
        // any stored appearance with the same name is a conflict.
        if (appearanceByName != null && appearanceByName.appearanceId != appearanceId) {
            return "digiSigner.dialog.signPdf.appearanceWithThisNameExistsError.msg";
        }
        final AppearancePart leftPart = this.getNameAppearance();
        final AppearancePart rightPart = this.getTextAppearance();
        // With both parts disabled there is nothing to render, so this case is rejected before any
        // part is checked.
        if (!(leftPart.enabled) && !(rightPart.enabled)) {
            return "digiSigner.dialog.signPdf.noSignaturePartToShowError.msg";
        }
        final String leftPartError = this.validatePart(leftPart);
        if (leftPartError != null) {
            return leftPartError;
        }
        final String rightPartError = this.validatePart(rightPart);
        if (rightPartError != null) {
            return rightPartError;
        }
        // A shown logo must name an existing image file.
        if (this.showLogo) {
            final String logoFn = this.logoFilename;
            if (TextUtils.isNullOrEmpty(logoFn)) {
                return "digiSigner.dialog.signPdf.logoFilenameNotEnteredError.msg";
            }
            final File logoFile = new File(logoFn);
            // A missing file and a file that is not an image both return the same message key.
            if (!(logoFile.exists()) || !FileUtils.isImageFile(logoFile)) {
                return "digiSigner.dialog.signPdf.logoFileWrongError.msg";
            }
        }
        return null;
    }

    /**
     * A disabled part passes without checks. GRAPHIC needs an existing image file. NAME and TEXT
     * check a font file only when a path is given, so an empty fontPath passes.
     */
    private String validatePart(final AppearancePart part) {
        if (!(part.enabled)) {
            return null;
        }
        if (part.renderingMode == SignatureRenderingModeEnum.GRAPHIC) {
            final String graphicFn = part.imagePath;
            if (TextUtils.isNullOrEmpty(graphicFn)) {
                return "digiSigner.dialog.signPdf.graphicFilenameNotEnteredError.msg";
            }
            final File graphicFile = new File(graphicFn);
            if (!(graphicFile.exists()) || !FileUtils.isImageFile(graphicFile)) {
                return "digiSigner.dialog.signPdf.graphicFileWrongError.msg";
            }
        }
        if ((part.renderingMode == SignatureRenderingModeEnum.NAME) || (part.renderingMode == SignatureRenderingModeEnum.TEXT)) {
            final String fontFn = part.fontPath;
            if (!TextUtils.isNullOrEmpty(fontFn)) {
                // cut off the font index after a ".ttc" collection file name
                final int modIndex = fontFn.toLowerCase().indexOf(".ttc,");
                // The search runs on a lowercased copy, but the cut is made in the original
                // string, so its case is kept. For "fonts/a.ttc,1", modIndex is 7 and substring(0,
                // 11) gives "fonts/a.ttc".
                final String fontFile = (modIndex < 0)? fontFn : fontFn.substring(0, modIndex + 4);
                final File f = new File(fontFile);
                if (!(f.exists())) {
                    return "digiSigner.dialog.signPdf.fontNotFoundError.msg";
                }
            }
        }
        return null;
    }

    /**
     * Each helper adds the ID to the end of the key, so one key prefix serves every stored
     * appearance.
     */
    private String getString(final String key) {
        return settings.getProperty(key + appearanceId);
    }

    private boolean getBoolean(final String key) {
        return settings.isPropertyTrue(key + appearanceId);
    }

    /**
     * A value counts as present only when it is non-empty. An empty string is treated like a
     * missing key, so the loaders keep the current field value.
     */
    private boolean hasSetting(final String key) {
        if (!TextUtils.isNullOrEmpty(settings.getProperty(key
                + appearanceId))) {
            return true;
        } else {
            return false;
        }
    }

    private void putString(final String key, final String value) {
        settings.setProperty(key + appearanceId, value);
    }

    private void putBoolean(final String key, final boolean value) {
        settings.setBooleanProperty(key + appearanceId, value);
    }

    private void removeSetting(final String key) {
        settings.removeProperty(key + appearanceId);
    }

    @Override
    public String toString() {
        // Returns the name, which is null until it is set or loaded.
        return name;
    }

    /**
     * Reads the older layout, where one renderingMode key described both parts. NAME_AND_TEXT sets
     * the left part to NAME and GRAPHIC_AND_TEXT sets it to GRAPHIC; both set the right part to
     * TEXT. ONLY_TEXT disables the left part, and any other value changes nothing. The single
     * graphicFilename key goes to the left part. Part fonts and the per-part show flags are not
     * read here, so they keep their constructor defaults.
     */
    public void loadLegacySettings() {
        if (hasSetting("signature.appearance.name.")) {
            name = getString("signature.appearance.name.");
        }
        if (hasSetting("signature.appearance.renderingMode.")) {
            final String renderingMode = getString("signature.appearance.renderingMode.");
            if ("NAME_AND_TEXT".equals(renderingMode)) {
                this.getNameAppearance().renderingMode = SignatureRenderingModeEnum.NAME;
                this.getTextAppearance().renderingMode = SignatureRenderingModeEnum.TEXT;
            } else if ("GRAPHIC_AND_TEXT".equals(renderingMode)) {
                this.getNameAppearance().renderingMode = SignatureRenderingModeEnum.GRAPHIC;
                this.getTextAppearance().renderingMode = SignatureRenderingModeEnum.TEXT;
            } else if ("ONLY_TEXT".equals(renderingMode)) {
                this.getNameAppearance().enabled = false;
                this.getTextAppearance().renderingMode = SignatureRenderingModeEnum.TEXT;
            }
        }
        if (hasSetting("signature.appearance.graphicFilename.")) {
            this.getNameAppearance().imagePath = getString("signature.appearance.graphicFilename.");
        }
        if (hasSetting("signature.appearance.showName.")) {
            this.showName = getBoolean("signature.appearance.showName.");
        }
        if (hasSetting("signature.appearance.showReason.")) {
            this.showReason = getBoolean("signature.appearance.showReason.");
        }
        if (hasSetting("signature.appearance.showLocation.")) {
            this.showLocation = getBoolean("signature.appearance.showLocation.");
        }
        if (hasSetting("signature.appearance.showDate.")) {
            this.showDate = getBoolean("signature.appearance.showDate.");
        }
        if (hasSetting("signature.appearance.showDistinguishedName.")) {
            this.showDistinguishedName = getBoolean("signature.appearance.showDistinguishedName.");
        }
        if (hasSetting("signature.appearance.showLabels.")) {
            this.showLabels = getBoolean("signature.appearance.showLabels.");
        }
        if (hasSetting("signature.appearance.showLogo.")) {
            this.showLogo = getBoolean("signature.appearance.showLogo.");
        }
        if (hasSetting("signature.appearance.logoFilename.")) {
            this.logoFilename = getString("signature.appearance.logoFilename.");
        }
        if (hasSetting("signature.appearance.showFrame.")) {
            this.showFrame = getBoolean("signature.appearance.showFrame.");
        }
    }

    @Override
    public AppearancePart getNameAppearance() {
        // The declared type is AppearancePart. getLeftSignaturePart narrows it to
        // SignaturePart for the font fields.
        return (SignaturePart)super.getNameAppearance();
    }

    @Override
    public int compareTo(Object o) {
        final NamedAppearance other = (NamedAppearance)o;
        // Orders by ascending ID. A non-NamedAppearance argument throws ClassCastException.
        // The subtraction overflows only if the IDs differ by more than Integer.MAX_VALUE.
        return this.appearanceId - other.appearanceId;
    }


}
