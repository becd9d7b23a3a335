/*
 * Label with a preferred width fixed at 150 pixels, so label columns line up across panels.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JLabel;

final class FixedWidthLabel extends JLabel {

    FixedWidthLabel(String text) {
        super(text);
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        size.setSize(150, size.height);
        return size;
    }

}
