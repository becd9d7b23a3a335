/*
 * A sign button whose preferred width is pinned at 100 pixels, while its height still comes from
 * the standard button sizing.
 */
package unnamed;

import javax.swing.JButton;

final class ImageSignButton extends JButton {

    ImageSignButton(final ImageSignatureDialog dialog, final String label) {
        super(label);
    }

    public final java.awt.Dimension getPreferredSize() {
        final java.awt.Dimension d = super.getPreferredSize();
        d.width = 100; // fixed preferred width
        return d;
    }
}
