/*
 * Button whose preferred width is fixed at 100 pixels while the height follows the look and feel.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JButton;

final class FixedWidthButton extends JButton {

    FixedWidthButton(BatchSignReportDialog dialog, String text) {
        super(text);
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        size.width = 100;
        return size;
    }

}
