/*
 * Runnable queued on the Swing event thread by schedulePreview to re-render the dialog's signature
 * preview through the controller.
 */
package unnamed;

/**
 * This class updates the preview image.
 */
final class ShowPreviewTask implements Runnable {
  private SignPdfDialog dialog;
  private SignPdfController controller;

  ShowPreviewTask(SignPdfController controller, SignPdfDialog dialog) {
    this.controller = controller;
    this.dialog = dialog;
  }

  public final void run() {
    controller.updatePreview(dialog);
  }
}
