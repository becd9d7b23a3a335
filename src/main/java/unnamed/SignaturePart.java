/*
 * An AppearancePart extended with a font name and italic and bold flags, which NamedAppearance
 * stores and loads.
 */
package unnamed;

import com.digisigner.api.SignatureRenderingModeEnum;

public final class SignaturePart extends AppearancePart {

    String fontName;

    boolean italic = false;

    boolean bold = false;

    public SignaturePart(final SignatureRenderingModeEnum mode) {
        super(mode);
    }
}
