/*
 * Deferred reaction to a font selection change: rebuilds the text signature preview.
 */
package unnamed;

final class FontChangeAction implements Runnable {
  private TextSignatureController controller;

  FontChangeAction(TextSignatureController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    controller.updatePreview();
  }
}
