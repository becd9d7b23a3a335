/*
 * Treats a double click as pressing the sign dialog's default button; single and triple clicks are
 * ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener extends MouseAdapter {
  private SignPdfController owner;

  DoubleClickListener(SignPdfController controller) {
    this.owner = controller;
  }

  @Override
  public final void mouseClicked(MouseEvent event) {
    if (event.getClickCount() == 2) {
      owner.defaultButton.doClick();
    }
  }
}
