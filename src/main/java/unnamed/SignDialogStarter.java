package unnamed;

/**
 * The SignDialogStarter class is a Runnable that creates a SignPdfController
 * for a given PdfViewer and shows its sign dialog.
 *
 * <p> This class implements the Runnable interface and takes a PdfViewer as a parameter in
 * its constructor. It initializes a SignPdfController for the specified PdfViewer and
 * shows the sign dialog when the run method is called.
 *
 */
final class SignDialogStarter implements Runnable {
  //PdfViewer
  private PdfViewer viewer;

  /**
   * Creates a new SignDialogStarter with the specified PdfViewer.
   *
   * @param viewer The PdfViewer for which this SignDialogStarter will be created.
   */
  SignDialogStarter(PdfViewer viewer) {
    this.viewer = viewer;
  }

  @Override
  public final void run() {
    // Replaces any signController the viewer already holds. The dialog is shown on the new
    // controller.
    viewer.signController = new SignPdfController(viewer);
    viewer.signController.showSignDialog();
  }
}
