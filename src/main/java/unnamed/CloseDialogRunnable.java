/*
 * Ends the viewer task, shows the owner's page again, then hides and disposes the sign dialog.
 */
package unnamed;

final class CloseDialogRunnable implements Runnable {
  private SignPdfController owner;

  CloseDialogRunnable(SignPdfController controller) {
    owner = controller;
  }

  @Override
  public final void run() {
    owner.viewer.endTask();
    owner.viewer.showPage(owner.pageNumber);
    owner.signDialog.setVisible(false);
    owner.signDialog.dispose();
  }
}
