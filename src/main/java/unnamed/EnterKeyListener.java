/*
 * Treats pressing Enter as a click on the sign dialog's default button; every other key is
 * ignored.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeyListener extends KeyAdapter {
  private SignPdfController owner;

  EnterKeyListener(SignPdfController controller) {
    this.owner = controller;
  }

  @Override
  public final void keyPressed(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.VK_ENTER) {
      owner.defaultButton.doClick();
    }
  }
}
