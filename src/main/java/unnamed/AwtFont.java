package unnamed;

import java.awt.Font;

import org.icepdf.core.pobjects.fonts.ofont.OFont;

/**
 * <code>OFont</code> implementation that is based on AWT font.
 */
public final class AwtFont extends OFont {

    /**
     * Everything except construction is inherited from OFont.
     */
    public AwtFont(Font font) {
        super(font);
    }
}
