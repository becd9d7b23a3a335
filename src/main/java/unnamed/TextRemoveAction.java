/*
 * Deferred reaction to text removed from the signature text area: rebuilds the preview.
 */
package unnamed;

final class TextRemoveAction implements Runnable {
  private TextSignatureController controller;

  TextRemoveAction(TextSignatureController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    controller.updatePreview();
  }
}
