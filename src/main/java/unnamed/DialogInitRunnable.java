package unnamed;

/**
 * Deferred task that opens the controller's sign dialog.
 */
final class DialogInitRunnable implements Runnable {
  private SignPdfController owner;

  DialogInitRunnable(SignPdfController controller) {
    owner = controller;
  }

  @Override
  public final void run() {
    owner.showSignDialog();
  }
}
