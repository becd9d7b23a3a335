/*
 * Button whose preferred width is always 100 pixels; the height still comes from the label.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 *
 * Button with fixed width.
 *
 */
final class TextSignButton extends JButton {
  TextSignButton(TextSignatureDialog ownerDialog, String text) {
    super(text);
  }

  @Override
  public final Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    d.width = 100;
    return d;
  }
}
