/*
 * Deferred reaction to text inserted in the signature text area: rebuilds the preview.
 */
package unnamed;

final class TextInsertAction implements Runnable {
  private TextSignatureController controller;

  TextInsertAction(TextSignatureController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    controller.updatePreview();
  }
}
