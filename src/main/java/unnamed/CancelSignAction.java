/*
 * Text signature cancel step: ends the viewer task, shows the target page again and closes the
 * dialog.
 */
package unnamed;

final class CancelSignAction implements Runnable {
  private TextSignatureController controller;

  CancelSignAction(TextSignatureController controller) {
    this.controller = controller;
  }

  @Override
  public final void run() {
    controller.viewer.endTask();
    controller.viewer.showPage(controller.page);
    controller.closeDialog();
  }
}
