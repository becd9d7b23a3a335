/*
 * Clicks the controller's default button when Enter is pressed in the sign dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DefaultButtonAction implements ActionListener {
  private SignPdfController controller;

  DefaultButtonAction(SignPdfController controller) {
    this.controller = controller;
  }

  public final void actionPerformed(ActionEvent e) {
    // The field is read on each press, so later setDefaultButton calls take effect.
    controller.defaultButton.doClick();
  }
}
